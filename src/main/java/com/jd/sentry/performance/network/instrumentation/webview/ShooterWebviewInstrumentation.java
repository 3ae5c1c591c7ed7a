package com.jd.sentry.performance.network.instrumentation.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.lib.report.core.util.NetworkUtils;
import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.WebViewTransactionData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WebView page metrics. While WebView instrumentation is on, setWebViewClient adds the JS bridge
 * (Configuration.JAVASCRIPT_OBJECT_NAME); the Shooter clients keep a record per loading URL in
 * WEBVIEW_DATA_MAP and, when the page has finished, ask the page for its navigation timing, which the
 * bridge turns into the record's times and reports. Load errors report the record with their code.
 */
public class ShooterWebviewInstrumentation {

    public static final Map<String, WebViewTransactionData> WEBVIEW_DATA_MAP = new ConcurrentHashMap<String, WebViewTransactionData>();

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        if (client != null && Sentry.getSentryConfig().isEnableWebViewInstrument()) {
            webView.addJavascriptInterface(new JsBridge(), Configuration.JAVASCRIPT_OBJECT_NAME);
        }
        webView.setWebViewClient(client);
    }

    public static void pageStarted(String url) {
        if (!TextUtils.isEmpty(url) && Sentry.getSentryConfig().isEnableWebViewInstrument()) {
            WEBVIEW_DATA_MAP.put(url, new WebViewTransactionData(url));
        }
    }

    /** The javascript: URL that hands the page's timing to the bridge, or null for an untracked URL. */
    public static String timingScript(String url) {
        if (TextUtils.isEmpty(url) || !WEBVIEW_DATA_MAP.containsKey(url)) {
            return null;
        }
        return "javascript:setTimeout(function(){window." + Configuration.JAVASCRIPT_OBJECT_NAME + "&&"
                + Configuration.JAVASCRIPT_OBJECT_NAME + ".sendTiming(" + JSONObject.quote(url)
                + ",JSON.stringify(window.performance.timing));},0)";
    }

    public static void pageError(String url, int errorCode) {
        ActionDataReporter.updateErrorMessage(url, errorCode);
    }

    /** The page side of the metrics: receives window.performance.timing as JSON. */
    public static class JsBridge {

        @JavascriptInterface
        public void sendTiming(String url, String timing) {
            WebViewTransactionData data = WEBVIEW_DATA_MAP.get(url);
            if (data == null) {
                return;
            }
            try {
                JSONObject t = new JSONObject(timing);
                long ssl = t.optLong("secureConnectionStart") > 0 ? span(t, "secureConnectionStart", "connectEnd") : 0;
                data.setWaitingTime(span(t, "navigationStart", "fetchStart"));
                data.setDomainLookupTime(span(t, "domainLookupStart", "domainLookupEnd"));
                data.setTcpHandshakeTime(span(t, "connectStart", "connectEnd") - ssl);
                data.setSslHandshakeTime(ssl);
                data.setFirstPackagedTime(span(t, "requestStart", "responseStart"));
                data.setRemainingPackagedTime(span(t, "responseStart", "responseEnd"));
                data.setNetworkRequestTime(span(t, "fetchStart", "responseEnd"));
                data.setDomTime(span(t, "domLoading", "domComplete"));
                data.setDomParseTime(span(t, "domLoading", "domInteractive"));
                data.setDomRemainingTime(span(t, "domInteractive", "domComplete"));
                data.setDomReadyTime(span(t, "navigationStart", "domContentLoadedEventEnd"));
                data.setTotalLoadingTime(span(t, "navigationStart", "loadEventEnd"));
            } catch (JSONException e) {
                return;
            }
            data.setOriginData(timing);
            data.setNetworkType(NetworkUtils.getNetworkType(Sentry.getApplication()));
            data.setValideData(data.getTotalLoadingTime() > 0);
            ActionDataReporter.webviewDataReport(url);
        }

        private static long span(JSONObject timing, String from, String to) {
            long start = timing.optLong(from);
            long end = timing.optLong(to);
            return start > 0 && end >= start ? end - start : 0;
        }
    }
}
