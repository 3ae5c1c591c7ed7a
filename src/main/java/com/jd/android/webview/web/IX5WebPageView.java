/*
 * Contract for a host page that shows the X5 WebView. It receives load progress, title and URL
 * events, and manages the full-screen video container, the screen orientation and whether the web
 * view or the video view is visible.
 */
package com.jd.android.webview.web;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;

public interface IX5WebPageView {
    FrameLayout getVideoFullView();

    void startProgress(int newProgress);

    void onPageFinished(WebView view, String url);

    void onReceivedTitle(WebView view, String title);

    boolean onShouldOverrideUrlLoading(WebView view, String url);

    void onPageStart(WebView view, String url, Bitmap favicon);

    void setRequestedOrientation(int requestedOrientation);

    void fullViewAddView(View view);

    void showVideoFullView();

    void hideVideoFullView();

    void showWebView();

    void hideWebView();

    View getVideoLoadingProgressView();
}
