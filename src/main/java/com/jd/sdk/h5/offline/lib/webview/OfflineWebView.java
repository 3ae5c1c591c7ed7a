/*
 * A WebView whose constructors only delegate, and whose two loadUrl overloads log the URL, and the
 * extra header map, at debug level before passing both to WebView unchanged.
 */
package com.jd.sdk.h5.offline.lib.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jd.sdk.h5.offline.lib.util.H5Logger;

import java.util.Map;

public class OfflineWebView extends WebView {

    private static String TAG = "OfflineWebView==>";

    public OfflineWebView(Context context) {
        super(context);
    }

    public OfflineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {
        H5Logger.logDebug(TAG, "loadUrl : " + url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> map) {
        // The header map is logged through string concatenation, so a null map prints as null.
        H5Logger.logDebug(TAG, "loadUrl : " + url + ", map : " + map);
        super.loadUrl(url, map);
    }
}
