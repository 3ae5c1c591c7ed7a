/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;

import java.io.File;

public class TinkerApplicationHelper {

    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        return applicationLike.getLoadedVersion() != null;
    }

    /** The md5 of the loaded patch, or "" when none is loaded. */
    public static String getCurrentVersion(ApplicationLike applicationLike) {
        return isTinkerLoadSuccess(applicationLike) ? applicationLike.getLoadedVersion() : "";
    }

    /** Removes the installed patch; the app starts without it from the next start. */
    public static void cleanPatch(ApplicationLike applicationLike) {
        File dir = ApplicationLike.patchDirectory(applicationLike.getApplication());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
