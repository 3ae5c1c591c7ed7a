/*
 * Downloads offline packages, either a whole list or a single entry.
 */
package com.jd.sdk.h5.offline.lib.provider;

import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;

import java.util.List;

public interface DownloadProvider {
    void downloadPackages(List<AppInfo> packages);

    void download(AppInfo packageEntry);
}
