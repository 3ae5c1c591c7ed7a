/*
 * Sets up offline packages at startup, choosing between two tasks by the stored app version. When
 * no version is saved or it differs from the current one, LoadPresetPackageTask wipes the offline
 * root, copies the bundled offline_main.json into place and installs each listed zip from assets.
 * Otherwise LoadInstalledPackageTask only loads already indexed entries into the ResourceFacade.
 * Both tasks go to ThreadPools.getPriorityExecutor(). The preset task saves the current app
 * version in finally, so the next start takes the installed path even if this run failed.
 */
package com.jd.sdk.h5.offline.lib.impl;

import android.content.Context;
import android.text.TextUtils;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.internal.ResourceFacade;
import com.jd.sdk.h5.offline.lib.internal.model.ApiResponse;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.internal.model.parser.ApiResponseParser;
import com.jd.sdk.h5.offline.lib.provider.PresetPackageLoadProvider;
import com.jd.sdk.h5.offline.lib.util.AppVersion;
import com.jd.sdk.h5.offline.lib.util.FileUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.PreferenceStore;
import com.jd.sdk.h5.offline.lib.util.ThreadPools;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PresetPackageLoaderProviderImpl implements PresetPackageLoadProvider {

    /**
     * Taken from the Bentley application in the constructor, so that application must be set
     * before this provider is created.
     */
    private Context mContext;
    private static final String TAG = "PresetPackageLoaderProviderImpl";
    /**
     * Stores the int from AppVersion.getCurrentVersion() that the last preset install ran under.
     */
    private static final String KEY_INSTALL_APP_VERSION = "install_app_version";


    public PresetPackageLoaderProviderImpl() {
        mContext = Bentley.getInstance().getApplication().getApplicationContext();
    }

    @Override
    public void loadPresetPackage() {
        if (shouldReInstall()) {
            // Both tasks end with dispatch(11, null) in finally, so the task executor is
            // notified even when loading fails.
            ThreadPools.getPriorityExecutor().submit(new LoadPresetPackageTask());
        } else {
            ThreadPools.getPriorityExecutor().submit(new LoadInstalledPackageTask());
        }
    }

    /**
     * True on first run or after the preferences are cleared, and true when the versions differ;
     * for example, stored 120 against current 121 gives true. The default 0 is never returned,
     * because contains is checked first.
     */
    public boolean shouldReInstall() {
        if (PreferenceStore.contains(KEY_INSTALL_APP_VERSION)) {
            int lastInstallAppVersion = PreferenceStore.getInt(KEY_INSTALL_APP_VERSION, 0);
            int currentVersion = AppVersion.getCurrentVersion();
            return currentVersion != lastInstallAppVersion;
        } else {
            return true;
        }
    }

    /**
     * 处理升级的app，需要重新安装所有的包，同时清理以前安装的旧包
     */
    public class LoadPresetPackageTask implements Runnable {
        @Override
        public void run() {
            try {
                //1.清除所有的旧包，然后删除上次更新的时间戳
                FileUtils.deleteRecursively(FileUtils.getOfflineRootDir());
                PreferenceStore.remove("key_last_update_timestamp");

                //2.读取并反序列化本身携带的主索引文件
                String mainJsonString = FileUtils.readAssetText(mContext, "offline_main.json");

                // Returning early still runs the finally block, which saves the version and
                // dispatches 11.
                if (TextUtils.isEmpty(mainJsonString)) {
                    H5Logger.logWarn(TAG, "应用没有待安装的预装包或者读取Assets路径下主索引文件失败！");
                    return;
                }
                ApiResponse mainIndexEntry = null;
                try {
                    // Parse errors are swallowed and leave mainIndexEntry null, which the check
                    // below handles.
                    mainIndexEntry = ApiResponseParser.parse(mainJsonString);
                    H5Logger.logDebug(TAG, "MainIndexEntry : " + mainIndexEntry);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                if (mainIndexEntry == null) {
                    H5Logger.logWarn(TAG, "主索引文件格式有误,json反序列化失败.");
                    return;
                }

                //3.将Assets中的主索引文件复制到本地
                String updateMainIndexFilePath = FileUtils.getMainIndexPath();

                // The asset is opened again and copied byte for byte, so the index on disk matches
                // the bundled text rather than a re-serialised object.
                FileUtils.writeStreamToFile(FileUtils.openAsset(mContext, "offline_main.json"), updateMainIndexFilePath);

                //4.进行预置包的安装
                if (mainIndexEntry.data != null && mainIndexEntry.data.size() > 0) {
                    for (AppInfo appInfo : mainIndexEntry.data) {
                        // Each package has its own try block, so one failing install does not stop
                        // the rest of the list.
                        try {
                            installPackage(appInfo, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                //保存当前的应用版本号
                PreferenceStore.putInt(KEY_INSTALL_APP_VERSION, AppVersion.getCurrentVersion());
                //通知任务执行器
                Bentley.getInstance().getTaskExecutor().dispatch(11, null);
            }
        }

        /**
         * isAssets only reaches the log line; the in-memory tables are updated only when
         * realInstall succeeds.
         */
        private void installPackage(AppInfo appInfo, boolean isAssets) {
            boolean result = realInstall(appInfo);
            if (result) {
                H5Logger.logDebug("installPackage", "version" + appInfo.version + "| isAssets " + isAssets);
                Bentley.getInstance().getResourceManager().updatePackage(appInfo.appId, appInfo.version);
            }
        }

        /**
         * The previous version is read from the in-memory index before anything changes. The asset
         * name joins appId and version, so appId "home" with version "3" opens "home_3.zip", which
         * is copied to the update zip path, unpacked into the version work directory and then
         * pruned.
         */
        private boolean realInstall(AppInfo appInfo) {
            //获取之前安装的版本号
            String lastVersion = getLastVersion(appInfo.appId);
            String assetFileName = appInfo.appId + "_" + appInfo.version + ".zip";
            InputStream assetIn = FileUtils.openAsset(mContext, assetFileName);
            if (assetIn == null) {
                H5Logger.logWarn(TAG, "根据索引文件未找到离线zip包， 期望文件为：" + assetFileName);
                return false;
            }
            //拷贝成zip文件
            String updateZipFilePath = FileUtils.getUpdateZipPath(appInfo.appId);
            boolean copyResult = FileUtils.writeStreamToFile(assetIn, updateZipFilePath);
            if (!copyResult) {
                H5Logger.logWarn(TAG, "拷贝" + assetFileName + "到" + updateZipFilePath + "失败！");

                // The asset stream is closed on both the failure and the success path.
                FileUtils.closeSafely(assetIn);
                return false;
            }

            FileUtils.closeSafely(assetIn);
            //将update下的update.zip解压到确定版本号的工作目录下
            boolean result = install2WorkSpace(appInfo,
                    //传递刚刚写入到update目录下的zip文件路径
                    FileUtils.getUpdateZipPath(appInfo.appId));
            if (result) {
                cleanOldFileIfNeed(appInfo.appId, appInfo.version, lastVersion);
            }

            return result;
        }

        /**
         * An exception from unzip is treated the same as a false result.
         */
        private boolean install2WorkSpace(AppInfo info, String zipFilePath) {
            boolean result = false;
            String unzippedFolderPath = FileUtils.getWorkDir(info.appId, info.version);
            try {
                result = FileUtils.unzip(zipFilePath, unzippedFolderPath);
            } catch (Exception e) {
            }
            if (!result) {
                H5Logger.logError("[" + info.appId + "] : unZipFolder error ");
                return false;
            }
            return result;
        }

        /**
         * Keeps the new version, the previous version and update.zip: with version "3",
         * lastVersion "2" and children "1", "2", "3" and "update.zip", only "1" is deleted. When
         * lastVersion is "", only two names are kept.
         */
        private void cleanOldFileIfNeed(String appId, String version, String lastVersion) {
            String subDir = FileUtils.getSubDir(appId);
            File subDirFile = new File(subDir);
            if (subDirFile.exists() && subDirFile.isDirectory()) {
                //遍历其下的所有文件夹
                File[] fileArray = subDirFile.listFiles();
                if (fileArray == null || fileArray.length == 0) {
                    return;
                }
                List<File> unnecessaryFiles = new ArrayList<>();
                //保留新版本和上一版本的文件夹，删除其他的
                for (File file : fileArray) {
                    if (!TextUtils.equals(version, file.getName())
                            && !TextUtils.equals(lastVersion, file.getName())
                            && !TextUtils.equals("update.zip", file.getName())) {
                        //需要删除的文件
                        unnecessaryFiles.add(file);
                    }
                }
                for (File unnecessaryFile : unnecessaryFiles) {
                    FileUtils.deleteFileTree(unnecessaryFile);
                }
            }
        }

        /**
         * Looks the entry up with List.indexOf and a probe that carries only appId, so the match
         * depends on AppInfo.equals. Returns "" when the index is null or holds no match.
         */
        private String getLastVersion(String appId) {
            String lastVersion = "";
            ResourceFacade resourceManager = Bentley.getInstance().getResourceManager();
            ApiResponse index = resourceManager.getIndex();
            if (index != null) {
                List<AppInfo> data = index.data;
                AppInfo tmpEntry = new AppInfo();
                tmpEntry.appId = appId;
                int pos = data.indexOf(tmpEntry);
                if (pos >= 0) {
                    lastVersion = data.get(pos).version;
                }
            }
            return lastVersion;
        }
    }

    /**
     * 应用版本一致，直接加载离线包
     */
    public class LoadInstalledPackageTask implements Runnable {

        @Override
        public void run() {
            try {
                ResourceFacade resourceManager = Bentley.getInstance().getResourceManager();
                ApiResponse mainIndexEntry = resourceManager.getIndex();

                // A null index is only logged; finally still dispatches 11.
                if (mainIndexEntry == null) {
                    H5Logger.logWarn(TAG, "加载已安装主索引文件出错.");
                    return;
                }

                if (mainIndexEntry.data != null && mainIndexEntry.data.size() > 0) {
                    for (AppInfo appInfo : mainIndexEntry.data) {
                        // Only entries whose online is 1 are loaded into the in-memory indexes.
                        if (appInfo.online == 1) {
                            //直接更新内存各项索引
                            resourceManager.updatePackage(appInfo.appId, appInfo.version);
                        }
                    }
                }
            } finally {
                //通知任务执行器
                Bentley.getInstance().getTaskExecutor().dispatch(11, null);
            }
        }
    }


}
