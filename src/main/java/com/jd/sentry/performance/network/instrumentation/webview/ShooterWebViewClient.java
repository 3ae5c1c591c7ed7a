/*
 * Feeds ShooterWebviewInstrumentation from the platform WebView's callbacks: a page start opens a
 * record for its URL, a page finish injects the timing script that reports that record through the
 * JS bridge, and load errors go to pageError. Each override calls super first, so a subclass keeps
 * the normal WebViewClient behaviour.
 */
package com.jd.sentry.performance.network.instrumentation.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base for the app's WebViewClients: each page load is measured (ShooterWebviewInstrumentation).
 */
public class ShooterWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ShooterWebviewInstrumentation.pageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String script = ShooterWebviewInstrumentation.timingScript(url);
        // timingScript is null for an empty or untracked URL, for example one started while
        // instrumentation was off, so nothing is injected.
        if (script != null) {
            view.loadUrl(script);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        ShooterWebviewInstrumentation.pageError(failingUrl, errorCode);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only main-frame HTTP errors are reported; a failing subresource such as an image is
        // ignored.
        if (request.isForMainFrame()) {
            ShooterWebviewInstrumentation.pageError(request.getUrl().toString(), errorResponse.getStatusCode());
        }
    }
}
