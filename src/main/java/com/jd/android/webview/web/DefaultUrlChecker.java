/*
 * Decides by URL scheme whether a WebView navigation stays in the page or is handed to another app
 * through an ACTION_VIEW intent. Page-start checks never intercept.
 */
package com.jd.android.webview.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.jd.android.webview.WebSdk;
import com.tencent.smtt.sdk.WebView;

public final class DefaultUrlChecker implements IUrlChecker {
    private static void startExternalActivity(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
            // a missing handler is printed and ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebSdk.getApp().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean shouldInterruptUrlOverride(WebView view, String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                // The match is case-sensitive and covers the whole URL, so "x.apk" is handed out
                // but "x.apk?v=1" stays in the WebView.
                if (url.endsWith(".apk")) {
                    startExternalActivity(uri);
                    return true;
                }
                return false;
            } else if (TextUtils.equals("about", scheme) || TextUtils.equals("data", scheme)
                    || TextUtils.equals("javascript", scheme)) {
                return false;
            } else {
                // Any other scheme, such as mailto:, or a URL with no scheme, is sent out and
                // reported as intercepted even if no app handles it.
                startExternalActivity(uri);
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public final boolean shouldInterruptPageStart(WebView view, String url, Bitmap favicon) {
        return false;
    }
}
