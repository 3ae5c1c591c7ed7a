/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. Checks a received patch, then does the patch service's work
 * in this process: the patcher records the patch for the next start, the patch reporter hears start
 * and result, and the result service gets the PatchResult.
 */
package com.tencent.tinker.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public class DefaultPatchListener {

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    /** 0 when the patch is taken, else the check's error code. */
    public int onPatchReceived(String path) {
        Tinker tinker = Tinker.installed();
        File patchFile = new File(path);
        int code = patchCheck(path);
        if (code != 0) {
            tinker.loadReporter.onLoadPatchListenerReceiveFail(patchFile, code);
            return code;
        }
        UpgradePatchRetry retry = UpgradePatchRetry.getInstance(context);
        retry.onPatchStart(path);
        long start = SystemClock.elapsedRealtime();
        tinker.patchReporter.onPatchServiceStart(new Intent().putExtra("patch_path_extra", path));
        boolean success = tinker.upgradePatch.tryPatch(context, path, tinker.patchReporter);
        long cost = SystemClock.elapsedRealtime() - start;
        tinker.patchReporter.onPatchResult(patchFile, success, cost);
        retry.onPatchEnd();
        try {
            tinker.resultServiceClass.newInstance().onPatchResult(new PatchResult(success, path, cost));
        } catch (Exception e) {
            TinkerLog.e("Tinker.PatchListener", "result service failed: " + e);
        }
        return 0;
    }

    /** -2 when the file is missing or empty. */
    protected int patchCheck(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0 ? 0 : -2;
    }
}
