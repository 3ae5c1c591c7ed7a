/*
 * Exposes basic device and app facts to page script. Every method takes the name of a script
 * function, moves to the UI thread with runOnUiThread, and answers by loading a javascript: URL
 * that calls that function with one single-quoted string. The values come from
 * NativeAttributeHelper, and the class keeps no state between calls.
 */
package com.jd.android.hybrid.jsinterface;

import android.webkit.JavascriptInterface;

import com.jd.android.hybrid.NativeAttributeHelper;
import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.webview.web.IJsInterface;

/**
 * app设备信息 js支持
 */
public final class AppUniteJsInterface implements IJsInterface {
    /**
     * Set once in the constructor. It is both the Context for the helper lookups and the owner of
     * the fragment whose loadJs delivers each answer.
     */
    private HybridActivity activity;

    public AppUniteJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "JDAppUnite";
    }

    @JavascriptInterface
    public final void getIsAndroid(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer is a fixed string, not a boolean. For example, callback onAndroid
                // loads javascript:onAndroid('true').
                activity.getMFragment().loadJs("javascript:" + callback + "('" + "true" + "');");
            }
        });
    }

    @JavascriptInterface
    public final void getNetWorkType(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getMFragment().loadJs("javascript:" + callback + "('" + NativeAttributeHelper.getNetworkType(activity) + "');");
            }
        });
    }

    @JavascriptInterface
    public final void getAppVersion(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value sent is the version code from NativeAttributeHelper. Its text is
                // placed between the single quotes as is.
                activity.getMFragment().loadJs("javascript:" + callback + "('" + NativeAttributeHelper.getVersionCode(activity) + "');");
            }
        });
    }

    @JavascriptInterface
    public final void getPhoneBasicInfo(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Whatever string the helper builds is inserted between the quotes without further
                // processing.
                activity.getMFragment().loadJs("javascript:" + callback + "('" + NativeAttributeHelper.getPhoneBasicInfo(activity) + "');");
            }
        });
    }

    //获取设备ID
    @JavascriptInterface
    public final void getUdid(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value comes from NativeAttributeHelper.getUUID.
                activity.getMFragment().loadJs("javascript:" + callback + "('" + NativeAttributeHelper.getUUID(activity) + "');");
            }
        });
    }

}
