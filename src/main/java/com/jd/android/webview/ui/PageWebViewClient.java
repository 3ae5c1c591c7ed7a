/*
 * Serves as the X5 web view client for a page view. Page start, page finish and URL override
 * events go to the IX5WebPageView when one is set, and fall back to the superclass otherwise. Each
 * resource request is first probed with a HEAD request. Small images are then loaded through an
 * image loader provider found via ProviderManager, and the calling thread blocks until the loader
 * answers. Error, SSL and zoom callbacks are handled here without involving the page view.
 */
package com.jd.android.webview.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jd.android.webview.provider.IImageLoaderProvider;
import com.jd.android.webview.provider.ProviderManager;
import com.jd.android.webview.web.IX5WebPageView;
import com.jd.sentry.performance.network.instrumentation.urlconnection.ShooterUrlConnectionInstrumentation;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

public final class PageWebViewClient extends ShooterX5WebViewClient {

	/**
	 * May be null; each method that forwards to it checks for null first.
	 */
	private IX5WebPageView pageView;

	public PageWebViewClient(IX5WebPageView x5WebPageView) {
		super();
		pageView = x5WebPageView;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		// The page view hears of the finish before the superclass handler runs.
		if (pageView != null) {
			pageView.onPageFinished(webView, url);
		}
		super.onPageFinished(webView, url);

	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favIcon) {
		if (pageView != null) {
			pageView.onPageStart(webView, url, favIcon);
		}
		super.onPageStarted(webView, url, favIcon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only error code 404 triggers this: the page body is replaced by running a javascript:
		// URL in the same view. Any other code is handled by the superclass call alone.
		if (errorCode == 404) {
			String errorHtml = "javascript:document.body.innerHTML=\"Page NO FOUND！\"";
			view.loadUrl(errorHtml);
		}
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Every SSL error cancels the load; the handler is never told to proceed.
		handler.cancel();
	}

	@Override
	public final void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
		// The initial scale is reset only when zoom jumps by more than 7 in one change. For
		// example, old 1 and new 9 differ by 8, so the initial scale becomes (int)(1 / 9 * 100) =
		// 11.
		if (newScale - oldScale > 7) {
			view.setInitialScale((int) (oldScale / newScale * 100));
		}
	}

	/**
	 * Looked up on the first qualifying image request and kept for later calls; while
	 * ProviderManager returns none, it stays null and is looked up again next time.
	 */
	private IImageLoaderProvider imageLoaderProvider;

	@Override
	public final WebResourceResponse shouldInterceptRequest(final WebView webView, WebResourceRequest request) {
		// Delegates to the String overload so both callback forms share the same logic.
		return shouldInterceptRequest(webView, request.getUrl().toString());
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
		HttpURLConnection conn = null;
		try {
			// Probe the resource with a HEAD request; small images are served through the image loader provider
			URL url1 = new URL(url);
			conn = (HttpURLConnection) ShooterUrlConnectionInstrumentation.openConnection(
					url1.openConnection());
			// HEAD fetches only the headers, so the type and length are known without downloading
			// the body.
			conn.setRequestMethod("HEAD");
			conn.connect();
			final String contentType1 = conn.getContentType();
			final int contentLength = conn.getContentLength();
			conn.disconnect();
			// Only images with a known length from 1 byte up to just under 1048576 bytes, other
			// than exactly 43, take the loader path. getContentLength returns -1 when the length
			// is unknown, which falls outside this range.
			if (!TextUtils.isEmpty(contentType1) && contentType1.contains("image/")
					&& contentLength > 0 && contentLength != 43 && contentLength < 1024 * 1024) {
				String contentType = contentType1;
				String charset = "utf-8";
				// A header such as "image/png; charset=binary" splits into the type "image/png"
				// and the charset "binary". Without a semicolon, the whole header is the type and
				// the charset stays utf-8.
				if (contentType1.contains(";")) {
					String[] data = contentType1.split(";");
					contentType = data[0];
					final String[] charsetAry = data[1].trim().split("=");
					if (data.length == 2 && charsetAry[0].trim().toLowerCase().equals("charset")) {
						charset = charsetAry[1].trim();
					}
				}
				final String charsets = charset;
				final String contentTypes = contentType;
				// The array and latch let the listener hand a result back to this thread, because
				// the anonymous class can only capture effectively final locals.
				final WebResourceResponse[] result = {null};
				final CountDownLatch downLatch = new CountDownLatch(1);
				if (imageLoaderProvider == null) {
					imageLoaderProvider = ProviderManager.instanceOf(IImageLoaderProvider.class);
				}
				if (imageLoaderProvider == null) {
					return super.shouldInterceptRequest(webView, url);
				}
				imageLoaderProvider.getEncodedImage(url, new IImageLoaderProvider.ImageLoaderListener() {
					@Override
					public final void onSuccess(Object object) {
						InputStream inputStream = (InputStream) object;
						result[0] = new WebResourceResponse(contentTypes,
								charsets,
								inputStream);
						downLatch.countDown();
					}

					@Override
					public final void onFailure(Throwable throwable) {
						downLatch.countDown();
					}
				});
				// Blocks until either callback counts the latch down. On failure result[0] stays
				// null, so the request falls through to the superclass.
				downLatch.await();
				if (result[0] != null) {
					return result[0];
				}
			}
		} catch (Exception e) {
			// Any exception from the probe or the wait, including a malformed URL, is printed, and
			// the request falls back to the superclass.
			e.printStackTrace();
		}
		return super.shouldInterceptRequest(webView, url);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean intercept = false;
		// An empty URL is never overridden; otherwise, when a page view exists, its answer alone
		// decides.
		if (TextUtils.isEmpty(url)) {
			return intercept;
		}
		if (pageView != null) {
			intercept = pageView.onShouldOverrideUrlLoading(webView, url);
		} else {
			intercept = super.shouldOverrideUrlLoading(webView, url);
		}
		return intercept;
	}

}
