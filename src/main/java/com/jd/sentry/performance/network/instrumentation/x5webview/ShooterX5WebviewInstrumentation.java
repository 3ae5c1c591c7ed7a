package com.jd.sentry.performance.network.instrumentation.x5webview;

import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 counterpart of ShooterWebviewInstrumentation.setWebViewClient; the records and reports are
 * shared with it. A null client just clears the WebView's client.
 */
public class ShooterX5WebviewInstrumentation {

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        if (client != null && Sentry.getSentryConfig().isEnableWebViewInstrument()) {
            webView.addJavascriptInterface(new ShooterWebviewInstrumentation.JsBridge(), Configuration.JAVASCRIPT_OBJECT_NAME);
        }
        webView.setWebViewClient(client);
    }
}
