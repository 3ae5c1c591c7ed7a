/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls.
 */
package com.tencent.tinker.lib.util;

import android.content.Context;
import android.os.Process;

import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

public class TinkerServiceInternals {

    /** Kills the app's ":patch" process, where Tinker patches; none runs beside the stand-in. */
    public static void killTinkerPatchServiceProcess(Context context) {
        int pid = ShareTinkerInternals.pidOf(context, context.getPackageName() + ":patch");
        if (pid > 0) {
            Process.killProcess(pid);
        }
    }
}
