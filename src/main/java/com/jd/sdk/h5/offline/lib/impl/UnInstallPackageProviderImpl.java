/*
 * Takes offline packages out of service. The list form queues one UnInstallPackageTask on the
 * single executor, and that task calls the per-entry delete for each item. The per-entry delete
 * removes the package directory, then its index entry, then its in-memory mapping, in that order.
 */
package com.jd.sdk.h5.offline.lib.impl;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.internal.ResourceFacade;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.provider.UnInstallPackageProvider;
import com.jd.sdk.h5.offline.lib.util.FileUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.ThreadPools;

import java.io.File;
import java.util.List;

/**
 * 负责下线资源功能
 */
public class UnInstallPackageProviderImpl implements UnInstallPackageProvider {

    public UnInstallPackageProviderImpl() {
    }

    @Override
    public void delete(List<AppInfo> packageEntriesToDelete) {
        // Returns immediately; the deletions happen later on the executor.
        ThreadPools.getSingleExecutor().submit(new UnInstallPackageTask(packageEntriesToDelete));
    }

    @Override
    public void delete(AppInfo entry) {
        try {
            H5Logger.logDebug("开始删除下线资源包 appId " + entry.appId);

            // 删除本地资源文件目录
            H5Logger.logDebug("第一步 卸载本地已安装应用 appId " + entry.appId);
            // If the directory tree cannot be fully removed, the method stops here and leaves the
            // index entry and memory mapping in place.
            boolean clear = FileUtils.deleteFileTree(new File(FileUtils.getOrCreateDir(entry.appId)));
            if (!clear) {
                H5Logger.logError("删除本地离线包目录失败！");
                return;
            }

            ResourceFacade resourceFacade = Bentley.getInstance().getResourceManager();
            // 索引文件删除引用
            H5Logger.logDebug("第二步 更新索引文件 appId " + entry.appId);
            resourceFacade.updateIndexEntry(entry, true);

            // 内存中删除映射
            H5Logger.logDebug("第三步 删除内存中映射 appId " + entry.appId);
            resourceFacade.removePackage(entry.appId);

            H5Logger.logDebug("下线资源包完成！ appId " + entry.appId);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public class UnInstallPackageTask implements Runnable {
        List<AppInfo> packageEntries;

        public UnInstallPackageTask(List<AppInfo> packageEntries) {
            this.packageEntries = packageEntries;
        }

        @Override
        public void run() {
            // 逐个卸载：删除本地目录、更新索引文件、移除内存中映射
            if (packageEntries != null && !packageEntries.isEmpty()) {
                for (AppInfo entry : packageEntries) {
                    // Each delete catches its own exceptions, so a failure on one entry does not
                    // stop the rest of the list.
                    delete(entry);
                }
            }
        }
    }
}
