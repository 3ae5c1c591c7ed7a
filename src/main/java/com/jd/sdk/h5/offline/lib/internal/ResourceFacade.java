/*
 * Passes each WebView resource request and each package or index change to the one
 * PackageResourceCache it owns. Every method is a one-line delegation with no added state, checks
 * or threading.
 */
package com.jd.sdk.h5.offline.lib.internal;

import android.webkit.WebResourceResponse;

import com.jd.sdk.h5.offline.lib.internal.model.ApiResponse;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;

/**
 * 主要为WebView提供资源，对外隐藏、
 */
public class ResourceFacade {

    /**
     * Public and created once per facade. Code that uses this field directly works on the same
     * maps and index as the facade methods.
     */
    public PackageResourceCache cache = new PackageResourceCache();

    public ResourceFacade() {
    }

    public ApiResponse getIndex() {

        return cache.getMainIndex();
    }

    public void setIndex(ApiResponse index) {
        cache.setMainIndex(index);
    }

    public String getPackageRoot(String appId) {
        return cache.getPackageRoot(appId);
    }

    public WebResourceResponse getCachedResponse(String url) {
        return cache.getCachedResponse(url);
    }

    public com.tencent.smtt.export.external.interfaces.WebResourceResponse getCachedTbsResponse(String url) {
        return cache.getCachedTbsResponse(url);
    }

    public boolean removePackage(String appId) {
        return cache.removePackage(appId);
    }

    public boolean updatePackage(String appId, String version) {
        return cache.updatePackage(appId, version);
    }

    /**
     * 更新或删除index表中的记录
     */
    public void updateIndexEntry(AppInfo item, boolean delete) {
        cache.updateIndex(item, delete);
    }
}
