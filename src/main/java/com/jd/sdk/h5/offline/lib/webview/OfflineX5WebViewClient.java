/*
 * Applies the offline cache to requests from the X5 engine's WebView. When the library's shared
 * instance is enabled, the two-argument interceptors look up the URL in the resource manager and
 * return a hit, and otherwise defer to the superclass. The three-argument overload with a Bundle
 * does no lookup itself and passes straight to the superclass.
 */
package com.jd.sdk.h5.offline.lib.webview;

import android.os.Bundle;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 counterpart of OfflineWebViewClient. It uses getCachedTbsResponse because the X5 response
 * type differs from the platform one.
 */
public class OfflineX5WebViewClient extends ShooterX5WebViewClient {

    public static final String TAG = "OfflineX5WebViewClient==>";

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The enable flag is read on each request, and the lookup uses the full URL string as its
        // key.
        if (Bentley.getInstance().isEnable()) {
            H5Logger.logDebug(TAG, "shouldInterceptRequest1 : " + request.getUrl());
            WebResourceResponse response = Bentley.getInstance().getResourceManager().getCachedTbsResponse(request.getUrl().toString());
            if (response != null) {
                H5Logger.logDebug(TAG, "返回本地离线包资源响应 : " + request.getUrl());
                return response;
            }
        }
        // A miss or a disabled library leaves the request to the superclass.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (Bentley.getInstance().isEnable()) {
            H5Logger.logDebug(TAG, "shouldInterceptRequest1 : " + url);
            WebResourceResponse response = Bentley.getInstance().getResourceManager().getCachedTbsResponse(url);
            if (response != null) {
                H5Logger.logDebug(TAG , "返回本地离线包资源响应 : " + url);
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        // Unlike the two other overloads, this one does no cache lookup before delegating.
        return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
    }
}
