/*
 * Tells whether the calling process is the app's main process: it finds its own pid among the
 * running processes and compares that process's name with the package name.
 */
package com.jd.sentry.performance.block.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    /** True when this process is the one named after the package (the app's main process). */
    public static boolean isMainProcess(Application application) {
        if (application == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // A null Application, a missing service or a missing process list gives false rather than
        // an exception.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // The first entry with this pid decides, and only an exact match with the package
                // name counts as main.
                return application.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
