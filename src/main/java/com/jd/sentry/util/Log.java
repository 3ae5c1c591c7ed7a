package com.jd.sentry.util;

/**
 * The SDK's log: debug lines only while LOGSWITCH is on (Sentry.setIsDebug), errors always.
 */
public class Log {

    public static boolean LOGSWITCH = false;
    private static final String TAG = "Shooter";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOGSWITCH) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
