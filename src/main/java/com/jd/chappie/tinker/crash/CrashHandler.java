package com.jd.chappie.tinker.crash;

import com.jd.chappie.tinker.report.TinkerReport;

/**
 * Reports a crash that comes from Xposed (a patched app under Xposed may crash at load), then hands
 * every crash on to the handler that was set before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (isXposed(throwable)) {
            TinkerReport.reportXposedCrash();
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private static boolean isXposed(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith("de.robv.android.xposed")) {
                    return true;
                }
            }
        }
        return false;
    }
}
