/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;

public class TinkerInstaller {

    /** Installs Tinker and tells the load reporter what was loaded at this start (0: a patch, -1: none). */
    public static Tinker install(ApplicationLike applicationLike, DefaultLoadReporter loadReporter,
                                 DefaultPatchReporter patchReporter, DefaultPatchListener listener,
                                 Class<? extends DefaultTinkerResultService> resultServiceClass,
                                 UpgradePatch upgradePatch) {
        Tinker tinker = new Tinker(applicationLike, loadReporter, patchReporter, listener, resultServiceClass, upgradePatch);
        Tinker.installed = tinker;
        loadReporter.onLoadResult(ApplicationLike.patchDirectory(applicationLike.getApplication()),
                applicationLike.getLoadedVersion() != null ? 0 : -1, 0);
        return tinker;
    }

    /** Hands a patch file to the installed Tinker's patch listener. */
    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        if (Tinker.installed != null) {
            Tinker.installed.listener.onPatchReceived(patchLocation);
        }
    }
}
