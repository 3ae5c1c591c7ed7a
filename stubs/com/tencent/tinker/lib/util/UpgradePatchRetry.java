/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. Remembers a patch whose install has begun; when the process
 * died before it ended, onPatchRetryLoad hands it to Tinker again (when retry is enabled).
 */
package com.tencent.tinker.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class UpgradePatchRetry {

    private static UpgradePatchRetry instance;

    private final Context context;
    private final SharedPreferences preferences;
    private boolean retryEnable;

    private UpgradePatchRetry(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("tinker_patch_retry", Context.MODE_PRIVATE);
    }

    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UpgradePatchRetry(context.getApplicationContext());
        }
        return instance;
    }

    public void setRetryEnable(boolean enable) {
        retryEnable = enable;
    }

    public void onPatchStart(String path) {
        preferences.edit().putString("path", path).commit();
    }

    public void onPatchEnd() {
        preferences.edit().remove("path").commit();
    }

    public void onPatchRetryLoad() {
        String path = preferences.getString("path", null);
        if (retryEnable && path != null && new File(path).isFile()) {
            TinkerLog.w("Tinker.UpgradePatchRetry", "retry patch " + path);
            TinkerInstaller.onReceiveUpgradePatch(context, path);
        }
    }
}
