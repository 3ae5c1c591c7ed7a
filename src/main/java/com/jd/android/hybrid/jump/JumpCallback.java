package com.jd.android.hybrid.jump;

import android.content.Context;
import android.text.TextUtils;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.webview.provider.IWebViewProvider;
import com.jd.android.webview.provider.ProviderManager;

/**
 * Des-jump outcome: the caller's listener, and the page an inside jump falls back to when its des
 * has no handler.
 */
public final class JumpCallback {

    public interface Listener {
        /** The jump did not run: no handler for the des, or unreadable params (null then). */
        void onFail(String params);
    }

    /**
     * Opens the provider's index page; without one (or without an index page) nothing opens.
     */
    public static void openFallback(Context context) {
        IWebViewProvider provider = ProviderManager.instanceOf(IWebViewProvider.class);
        String indexHtml = provider == null ? null : provider.getIndexHtml();
        if (!TextUtils.isEmpty(indexHtml)) {
            HybridActivity.loadUrl(context, indexHtml, null);
        }
    }
}
