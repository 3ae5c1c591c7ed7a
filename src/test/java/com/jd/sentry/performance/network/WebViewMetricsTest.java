/*
 * Checks item 11 records for page loads in the system WebView and in the X5 WebView. Each is built
 * through its demo activity, so the SDK's client and the shooterJsb bridge are in place. Timings
 * come in through the bridge as a Navigation Timing object, and errors through the client's
 * onReceivedError. setUp starts the SDK and report server before each test.
 */
package com.jd.sentry.performance.network;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.sentry.ShooterReports;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.systems.h5offline.webview.WebViewActivity;
import com.weltetia.mpaas.demo.systems.h5offline.x5.X5WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewMetricsTest {

    @Before
    public void setUp() throws Exception {
        ShooterReports.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPageLoadIsTimedThroughTheJsBridge() throws Exception {
        WebView webView = Robolectric.buildActivity(WebViewActivity.class).setup().get().findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = "http://localhost/page?x=1";
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        // On finish the client loads a script calling shooterJsb.sendTiming with the quoted page
        // URL. Robolectric does not run scripts, so the bridge is called by hand next.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("shooterJsb.sendTiming(" + JSONObject.quote(url)));

        ((ShooterWebviewInstrumentation.JsBridge) shadowOf(webView).getJavascriptInterface("shooterJsb")).sendTiming(url,
                "{\"navigationStart\":1000,\"fetchStart\":1010,\"domainLookupStart\":1010,\"domainLookupEnd\":1030,"
                        + "\"connectStart\":1030,\"secureConnectionStart\":1050,\"connectEnd\":1080,\"requestStart\":1080,"
                        + "\"responseStart\":1180,\"responseEnd\":1200,\"domLoading\":1210,\"domInteractive\":1300,"
                        + "\"domContentLoadedEventEnd\":1320,\"domComplete\":1400,\"loadEventEnd\":1450}");

        // From the timings: total 1450-1000=450, DNS 1030-1010=20, TCP 1050-1030=20 (connect start
        // to secure start), SSL 1080-1050=30, first package 1180-1080=100 (request start to
        // response start). The identity drops the ?x=1 query.
        JSONObject record = ShooterReports.awaitRecord("11", "url", url);
        assertEquals("450", record.getString("totalLoadingTime"));
        assertEquals("20", record.getString("dnsLookupTime"));
        assertEquals("20", record.getString("tcpHandshakeTime"));
        assertEquals("30", record.getString("sslHandshakeTime"));
        assertEquals("100", record.getString("firstPackageTime"));
        assertEquals("http://localhost/page", record.getString("requestIdentity"));
    }

    @Test
    public void anX5PageErrorIsReportedWithItsCode() throws Exception {
        com.tencent.smtt.sdk.WebView webView = Robolectric.buildActivity(X5WebViewActivity.class).setup().get().findViewById(R.id.x5_webview);
        com.tencent.smtt.sdk.WebViewClient client = webView.getWebViewClient();
        String url = "http://localhost/missing";
        client.onPageStarted(webView, url, null);
        // A failed load has no HTTP status, so the code passed here, -2, fills both errorCode and
        // statusCode.
        client.onReceivedError(webView, -2, "host lookup", url);

        JSONObject record = ShooterReports.awaitRecord("11", "url", url);
        assertEquals("-2", record.getString("errorCode"));
        assertEquals("-2", record.getString("statusCode"));
    }
}
