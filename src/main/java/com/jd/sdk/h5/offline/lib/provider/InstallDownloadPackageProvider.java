/*
 * Installs one downloaded package given by its AppInfo entry.
 */
package com.jd.sdk.h5.offline.lib.provider;

import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;

public interface InstallDownloadPackageProvider {
    void loadDownloadPackage(AppInfo packageEntry);
}
