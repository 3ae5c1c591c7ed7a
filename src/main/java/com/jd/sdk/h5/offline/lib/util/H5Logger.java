/*
 * Gates Android logcat output behind the static enabled flag and mirrors every message to one
 * optional listener. Overloads without a tag log under "H5Offline". A null message is written to
 * logcat as a fixed placeholder but reaches the listener as null.
 */
package com.jd.sdk.h5.offline.lib.util;

import android.util.Log;

public class H5Logger {
    /**
     * Checked on every call; when false, neither logcat nor the listener receives anything.
     */
    public static boolean enabled = true;

    public interface LogListener {
        void onLog(String msg);
    }

    /**
     * A single slot: setListener replaces any previous listener, and passing null removes it.
     */
    private static LogListener listener;

    public static void setListener(LogListener listener) {
        H5Logger.listener = listener;
    }

    /**
     * The tagged overloads let callers choose the logcat tag; the listener receives only the
     * message, never the tag.
     */
    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

    public static void logWarn(String tag, String message) {
        if (enabled) {
            Log.w(tag, (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }


    public static void logDebug(String message) {
        if (enabled) {
            Log.d("H5Offline", (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

    public static void logInfo(String message) {
        if (enabled) {
            Log.i("H5Offline", (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

    public static void logWarn(String message) {

        if (enabled) {
            Log.w("H5Offline", (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

    public static void logError(String message) {
        if (enabled) {
            Log.e("H5Offline", (message != null) ? message : "message : ");
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

}
