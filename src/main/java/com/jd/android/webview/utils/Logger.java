/*
 * Sends verbose, debug, info, warning and error messages to Android's Log under a shared prefix,
 * but only while the static switch isLogEnabled is on. It starts off, so every call is dropped
 * until setLogEnabled(true) runs or the field is set directly.
 */
package com.jd.android.webview.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "WebSdk";

    public static boolean isLogEnabled = false;

    public static void v(String tag, String msg) {
        if (isLogEnabled) {
            // The final tag joins the prefix and the caller's tag, so tag "Net" is logged as
            // "WebSdk-Net".
            Log.v(TAG + "-" + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLogEnabled) {
            Log.d(TAG + "-" + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLogEnabled) {
            Log.i(TAG + "-" + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLogEnabled) {
            Log.w(TAG + "-" + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogEnabled) {
            Log.e(TAG + "-" + tag, msg);
        }
    }

    public static void setLogEnabled(boolean isLogEnabled) {
        Logger.isLogEnabled = isLogEnabled;
    }
}
