/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. The installed Tinker: its reporters, patch listener,
 * result service and patcher.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;

public class Tinker {

    static Tinker installed;

    final ApplicationLike applicationLike;
    public final DefaultLoadReporter loadReporter;
    public final DefaultPatchReporter patchReporter;
    final DefaultPatchListener listener;
    public final Class<? extends DefaultTinkerResultService> resultServiceClass;
    public final UpgradePatch upgradePatch;

    Tinker(ApplicationLike applicationLike, DefaultLoadReporter loadReporter, DefaultPatchReporter patchReporter,
           DefaultPatchListener listener, Class<? extends DefaultTinkerResultService> resultServiceClass,
           UpgradePatch upgradePatch) {
        this.applicationLike = applicationLike;
        this.loadReporter = loadReporter;
        this.patchReporter = patchReporter;
        this.listener = listener;
        this.resultServiceClass = resultServiceClass;
        this.upgradePatch = upgradePatch;
    }

    /** The installed Tinker; null before TinkerInstaller.install. */
    public static Tinker installed() {
        return installed;
    }

    public boolean isTinkerEnabled() {
        return true;
    }
}
