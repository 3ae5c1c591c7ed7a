/*
 * Handles X5 chrome events for a page view. Progress and titles are passed through, and
 * full-screen video is shown by hiding the web view and placing the player's custom view in a
 * full-screen container. customView and customViewCallback are set together in onShowCustomView
 * and read in onHideCustomView, so a show must come before a hide.
 */
package com.jd.android.webview.ui;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.jd.android.webview.web.IX5WebPageView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public final class VideoChromeClient extends WebChromeClient {

	/**
	 * 视频加载时进程loading
	 */
	private View videoLoadingView;
	/**
	 * 视频放大显示的布局
	 */
	View customView;
	private IX5WebChromeClient.CustomViewCallback customViewCallback;
	private IX5WebPageView pageView;

	public VideoChromeClient(IX5WebPageView x5WebPageView) {
		pageView = x5WebPageView;
	}

	@Override
	public final View getVideoLoadingProgressView() {
		// Asked from the page view once, then cached for later calls.
		if (videoLoadingView == null) {
			videoLoadingView = pageView.getVideoLoadingProgressView();
		}
		return videoLoadingView;
	}

	/**
	 * 退出播放视屏
	 **/
	@Override
	public final void onHideCustomView() {
		// When nothing is showing there is nothing to tear down, so a second hide call returns
		// early.
		if (customView == null) {
			return;
		}
		pageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		customView.setVisibility(View.GONE);
		if (pageView.getVideoFullView() != null) {
			pageView.getVideoFullView().removeView(customView);
		}
		customView = null;
		pageView.hideVideoFullView();
		// The callback saved in onShowCustomView is told only after the view is detached and the
		// container is hidden.
		customViewCallback.onCustomViewHidden();
		pageView.showWebView();
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		pageView.startProgress(newProgress);
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		pageView.onReceivedTitle(view, title);
	}

	/**
	 * 播放网络视频时全屏会被调用的方法
	 **/
	@Override
	public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
		// Orientation switches to landscape and the web view hides even when the new view is
		// rejected below.
		pageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		pageView.hideWebView();
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		pageView.fullViewAddView(view);
		customView = view;
		customViewCallback = callback;
		pageView.showVideoFullView();
	}

}
