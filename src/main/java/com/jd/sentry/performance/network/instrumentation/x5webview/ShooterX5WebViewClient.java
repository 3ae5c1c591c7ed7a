/*
 * Does for the X5 WebView what ShooterWebViewClient does for the platform one, calling the same
 * static methods, so both kinds of page share one WEBVIEW_DATA_MAP and one reporting path. A page
 * start opens a record keyed by URL, a finished page gets the timing script injected, and load or
 * main-frame HTTP errors go to pageError. Super runs first in every override.
 */
package com.jd.sentry.performance.network.instrumentation.x5webview;

import android.graphics.Bitmap;

import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Base for the app's X5 WebViewClients: each page load is measured as ShooterWebViewClient does.
 */
public class ShooterX5WebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ShooterWebviewInstrumentation.pageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A null script means the URL was empty or never recorded at page start, and no script is
        // loaded.
        String script = ShooterWebviewInstrumentation.timingScript(url);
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
        // Subresource failures are skipped; the URL and status of the main document alone are
        // passed on.
        if (request.isForMainFrame()) {
            ShooterWebviewInstrumentation.pageError(request.getUrl().toString(), errorResponse.getStatusCode());
        }
    }
}
