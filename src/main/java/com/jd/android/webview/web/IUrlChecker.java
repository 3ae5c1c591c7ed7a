package com.jd.android.webview.web;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

/**
 * Returning true from either method stops the load; DefaultUrlChecker is the stock implementation.
 */
public interface IUrlChecker {
    /**
     * 如果返回 true，则拦截 url 加载
     * false 则不拦截
     */
    boolean shouldInterruptUrlOverride(WebView view, String url);

    /**
     * 如果返回 true，则拦截页面开始加载
     * false 则不拦截
     */
    boolean shouldInterruptPageStart(WebView view, String url, Bitmap favicon);
}
