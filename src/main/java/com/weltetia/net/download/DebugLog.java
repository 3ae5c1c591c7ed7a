/*
 * Gates logcat output behind one static switch, off by default, so nothing prints until
 * setEnabled(true) is called.
 */
package com.weltetia.net.download;

import android.util.Log;

public class DebugLog {
    private static boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void info(String tag, Object obj) {
        if (!enabled) {
            return;
        }
        // Null is logged as the text null instead of throwing.
        Log.i(tag, obj == null ? "null" : obj.toString());
    }

    public static void error(String tag, Object obj) {
        if (!enabled) {
            return;
        }
        Log.e(tag, obj == null ? "null" : obj.toString());
    }
}
