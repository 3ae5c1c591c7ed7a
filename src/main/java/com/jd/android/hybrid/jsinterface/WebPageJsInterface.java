/*
 * Exposes "WebPage" to the page script with two calls, close and reload. Each one posts to the UI
 * thread and then calls the HybridActivity's handleFinish or reload.
 */
package com.jd.android.hybrid.jsinterface;

import android.webkit.JavascriptInterface;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.webview.web.IJsInterface;

/**
 * The page closes or reloads its screen.
 */
public final class WebPageJsInterface implements IJsInterface {
    private final HybridActivity activity;

    public WebPageJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "WebPage";
    }

    @JavascriptInterface
    public void close() {
        // Bridge calls arrive off the main thread, so the activity is only finished from the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.handleFinish();
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.reload();
            }
        });
    }
}
