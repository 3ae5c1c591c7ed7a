/*
 * Routes debug and error messages to the Android log, but only while the static flag is set,
 * printing a null object as "null".
 */
package com.weltetia.device.info;

import android.util.Log;

public class DebugLog {
    private static boolean enabled;

    /**
     * Logs at debug level when logging is enabled
     */
    public static void logDebug(String tag, Object obj) {
        if (!enabled) return;
        Log.d(tag, obj == null ? "null" : obj.toString());
    }

    public static void logError(String tag, Object obj) {
        if (!enabled) return;
        Log.e(tag, obj == null ? "null" : obj.toString());
    }
}
