/*
 * Supplies the app's version name and code, a manifest meta-data lookup and a file delete helper.
 * getVersionPair returns the pair set by setVersionOverride if there is one. Otherwise it returns
 * a package-manager lookup that is cached after its first success. A failed lookup leaves the
 * cache null, so the next call tries again. The version pair feeds request params and the
 * signature built elsewhere.
 */
package com.jd.chappie.config.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.jd.chappie.core.PatchProcess;

import java.io.File;

public final class AppUtils {

    /**
     * Filled by getVersionPair from PackageInfo, and stays null while lookups throw.
     */
    private static Pair<String, Integer> cachedVersion;
    /**
     * Once set, this takes priority over cachedVersion in every getVersionPair call.
     */
    private static Pair<String, Integer> versionOverride;

    public static Pair<String, Integer> getVersionPair() {
        if (versionOverride != null) {
            return versionOverride;
        }
        if (cachedVersion == null) {
            try {
                // PatchProcess.context must already be assigned; otherwise the lookup throws, the
                // error is swallowed and null is returned.
                Context context = PatchProcess.context;
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                cachedVersion = new Pair<>(info.versionName, info.versionCode);
            } catch (Throwable ignore) {
            }
        }
        return cachedVersion;
    }

    /**
     * 看下当前用户设置的Application元素中是否设置了<meta-data>项, 如果有则获取特定key值
     */
    public static String readMetaData(Context ctx, String key) {
        try {
            ApplicationInfo ai = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest has no meta-data, metaData is null and this throws into the catch,
            // giving null.
            Object value = ai.metaData.get(key);
            // Non-string values come back as text, e.g. an integer 5 becomes "5".
            return value == null ? null : String.valueOf(value);
        } catch (Throwable t) {
            return null;
        }
    }

    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        // If the immediate delete fails, deletion is deferred until the VM exits.
        boolean deleted = file.delete();
        if (!deleted) {
            file.deleteOnExit();
        }
    }

    public static void setVersionOverride(String version, int code) {
        versionOverride = new Pair<>(version, code);
    }
}
