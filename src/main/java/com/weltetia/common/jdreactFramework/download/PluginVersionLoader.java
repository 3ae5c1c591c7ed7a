/*
 * Chooses where a plugin's version info is read from. In debug mode, the bundle recorded under
 * "block" takes precedence; otherwise a version comparison picks between the local bundle
 * directory and the app assets. Any exception, or a comparison result other than 0 or 1, yields
 * null.
 */
package com.weltetia.common.jdreactFramework.download;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.file.BundleStateStore;
import com.weltetia.common.jdreactFramework.file.PluginVersionManager;

/**
* 用于获取离线包版本信息
*/
public class PluginVersionLoader {
    public static PluginVersion getPluginVersion(Context context, String pluginName) {
        try {
            // AppDebugKit is excluded from this override. The override applies only when both the
            // stored path and the bundle name are non-empty; otherwise the normal lookup below
            // runs.
            if (AppHolder.getInstance().isDebug() && !"AppDebugKit".equals(pluginName)) {
                String path = BundleStateStore.getPath("block");
                String bundleName = BundleStateStore.getBundleName("block");
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(bundleName)) {
                    PluginVersion pluginVersion = PluginVersionManager.loadVersionFromDir(path, bundleName);
                    return pluginVersion;
                }
            }

            // 0 reads from the local bundle directory and 1 from assets; any other value falls
            // through to null.
            int compareResult = PluginVersionManager.compareVersions(context, pluginName);
            if (compareResult == 0) {
                // 本地版本最新，从bundle目录去拿
                return PluginVersionManager.getLocalVersion(pluginName);
            } else if (compareResult == 1) {
                // asset里的新，从asset里去拿
                return PluginVersionManager.readAssetVersion(context, pluginName);
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }
}
