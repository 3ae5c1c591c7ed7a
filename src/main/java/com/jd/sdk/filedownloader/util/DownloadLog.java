/*
 * Logs an error to Android's log, with a String tag used as is and any other tag replaced by its
 * simple class name.
 */
package com.jd.sdk.filedownloader.util;

import android.util.Log;

public final class DownloadLog {

    public static void error(Object tag, Throwable throwable, String msg) {
        Log.e(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), msg, throwable);
    }
}
