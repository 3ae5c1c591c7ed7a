/*
 * Deletes installed packages, either a single AppInfo entry or a list of them.
 */
package com.jd.sdk.h5.offline.lib.provider;

import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;

import java.util.List;

public interface UnInstallPackageProvider {
    void delete(List<AppInfo> packageEntries);

    void delete(AppInfo entry);
}
