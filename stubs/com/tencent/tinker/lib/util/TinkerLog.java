/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. Tinker's log: android.util.Log until setTinkerLogImp(null).
 */
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {

    public interface TinkerLogImp {
        void log(int priority, String tag, String message);
    }

    private static TinkerLogImp imp = new TinkerLogImp() {
        @Override
        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    };

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        TinkerLogImp logImp = imp;
        if (logImp != null) {
            logImp.log(priority, tag, args == null || args.length == 0 ? format : String.format(format, args));
        }
    }
}
