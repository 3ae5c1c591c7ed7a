/*
 * Static entry point for logging: init builds and initializes a LogCore, and each log method
 * forwards to LogCore's static methods only once core is set. The public flags are written by
 * LogCore.initialize.
 */
package com.weltetia.sdk.log;

import android.app.Application;

/**
 * 日志初始化工具类
 */
public class LogFacade {
    /**
     * Used only as a set-or-not marker; the logging itself goes through LogCore's static methods.
     */
    private static LogCore core;
    public static boolean consoleEnabled;
    public static boolean fileEnabled;
    public static boolean remoteEnabled;
    public static boolean jsonEnabled;
    public static boolean stackTraceEnabled;

    private LogFacade() {
    }

    /**
     * A null application skips setup, so core stays null and every log call below does nothing.
     */
    public static void init(Application application) {
        if (application != null) {
            try {
                // core is assigned before initialize runs, so if initialize throws, the catch
                // prints the error and later calls still forward.
                core = new LogCore(application);
                core.initialize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void debug(String tag, String msg) {
        if (core != null) {
            LogCore.debug(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (core != null) {
            LogCore.error(tag, msg, e);
        }
    }

    public static void error(String tag, Throwable e) {
        if (core != null) {
            LogCore.error(tag, e);
        }
    }

    public static void debug(String msg, Object... args) {
        if (core != null) {
            LogCore.debug(msg, args);
        }
    }

    public static void info(String tag, String msg) {
        if (core != null) {
            LogCore.info(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (core != null) {
            LogCore.warn(tag, msg);
        }
    }

    public static void verbose(String tag, String msg){
        if (core != null) {
            LogCore.verbose(tag, msg);
        }
    }

    public static void error(String tag, String msg){
        if (core != null) {
            LogCore.error(tag, msg);
        }
    }



}
