/*
 * Finds the name of the current process by matching Process.myPid() against the running app
 * processes that ActivityManager reports for LogSdk's context.
 */
package com.weltetia.sdk.talos.inner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.weltetia.sdk.talos.LogSdk;

public class ProcessInfo {

    /**
     * The name of this process, or null when it cannot be found.
     */
    public static String getProcessName() {
        ActivityManager manager = (ActivityManager) LogSdk.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                // The first entry with this pid gives the name; no match falls through to null.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
