/*
 * Answers WebView resource requests from the offline cache while the library's shared instance
 * reports itself enabled. Both shouldInterceptRequest overloads look up the URL string in the
 * resource manager and return a cached WebResourceResponse on a hit. A miss, or a disabled
 * library, defers to the superclass. The URL-loading overrides add nothing to the superclass.
 */
package com.jd.sdk.h5.offline.lib.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebViewClient;

public class OfflineWebViewClient extends ShooterWebViewClient {

    public static final String TAG = "OfflineWebViewClient==>";

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Checked on every request, so enabling or disabling takes effect from the next request.
        if (Bentley.getInstance().isEnable()) {
            H5Logger.logDebug(TAG, "shouldInterceptRequest1 : " + request.getUrl());
            // The full URL string, query included, is the lookup key.
            WebResourceResponse response = Bentley.getInstance().getResourceManager().getCachedResponse(request.getUrl().toString());
            if (response != null) {
                H5Logger.logDebug(TAG, "返回本地离线包资源响应 : " + request.getUrl());
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (Bentley.getInstance().isEnable()) {
            H5Logger.logDebug(TAG, "shouldInterceptRequest1 : " + url);
            WebResourceResponse response = Bentley.getInstance().getResourceManager().getCachedResponse(url);
            if (response != null) {
                H5Logger.logDebug(TAG, "返回本地离线包资源响应 : " + url);
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }
}
