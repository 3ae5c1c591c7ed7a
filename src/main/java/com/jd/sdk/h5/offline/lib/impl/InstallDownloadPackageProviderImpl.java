/*
 * Installs a downloaded package zip in a task submitted to ThreadPools.getSingleExecutor(). The
 * task skips an entry whose version work directory already exists. It then verifies the zip
 * against patch.sign or sign, depending on patchComplete, through the located
 * PackageValidateProvider. After that it either merges the patch with bsdiff onto the stored
 * update zip and unzips the result, or unzips the full zip directly. On success the update zip
 * path holds the complete zip of the new version, other version folders are removed, and the
 * ResourceFacade index and package tables are updated. Failure paths delete the downloaded zip and
 * return, and any throwable is caught and logged.
 */
package com.jd.sdk.h5.offline.lib.impl;

import android.text.TextUtils;

import com.jd.sdk.h5.bsdiff.PatchUtils;
import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.internal.ResourceFacade;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.provider.InstallDownloadPackageProvider;
import com.jd.sdk.h5.offline.lib.provider.PackageValidateProvider;
import com.jd.sdk.h5.offline.lib.util.FileUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallDownloadPackageProviderImpl implements InstallDownloadPackageProvider {


    @Override
    public void loadDownloadPackage(AppInfo packagePoint) {
        // Returns at once; the outcome shows only in logs, on disk and in the ResourceFacade, with
        // no return value or callback.
        ThreadPools.getSingleExecutor().submit(new DownloadPackageLoadTask(packagePoint));
    }


    /**
     * Holds one AppInfo, whose appId, version, sign, patch and patchComplete fields decide every
     * path in run.
     */
    public class DownloadPackageLoadTask implements Runnable {

        private AppInfo packageEntry;

        public DownloadPackageLoadTask(AppInfo packageEntry) {
            this.packageEntry = packageEntry;
        }

        @Override
        public void run() {
            try {
                if (packageEntry != null) {
                    String workDirPath = FileUtils.getWorkDir(packageEntry.appId, packageEntry.version);
                    // An existing work directory for this appId and version counts as installed,
                    // and the task returns without touching the downloaded zip.
                    if(!TextUtils.isEmpty(workDirPath) && new File(workDirPath).exists()){
                        H5Logger.logWarn("离线包 appId " + packageEntry.appId + " " +
                                "已经安装，无需再次安装。");
                        return;
                    }
                }
                //只要下载到了本地就可以安装
                String downloadZipPath = FileUtils.getDownloadZipPath(packageEntry.appId);

                File downloadFile = new File(downloadZipPath);
                if (downloadFile.exists()) {
                    String targetSign;
                    // DownloadProviderImpl clears patchComplete when it falls back to the full
                    // URL, so the signature chosen here matches the kind of file that was fetched.
                    if (packageEntry.patchComplete) {
                        targetSign = packageEntry.patch.sign;
                    } else {
                        targetSign = packageEntry.sign;
                    }
                    // A missing signature counts as a failure, and the zip is deleted so it cannot
                    // be installed later without a fresh download.
                    if (TextUtils.isEmpty(targetSign)) {
                        H5Logger.logError("未获取到下载文件的签名，于是放弃安装");
                        FileUtils.deleteRecursively(downloadZipPath);
                        return;
                    }
                    //开始校验签名
                    PackageValidateProvider validateProvider = (PackageValidateProvider) Bentley.getInstance().getProviderManager().locate("PackageValidateProvider");
                    // validateSign also returns false on any internal error, so such an error is
                    // handled exactly like a signature mismatch.
                    boolean verifySignResult = validateProvider.validateSign(targetSign, downloadFile);
                    if (!verifySignResult) {
                        H5Logger.logError("下载的离线包资源签名校验失败，文件可能被篡改");
                        //删除下载文件
                        FileUtils.deleteRecursively(downloadZipPath);
                        return;
                    }
                    H5Logger.logDebug("验证离线包签名无误 appId -> " + packageEntry.appId);

                    if (packageEntry.patchComplete) {
                        //Patch包
                        H5Logger.logDebug("开始安装Patch包 appId -> " + packageEntry.appId);
                        //老版本文件路径
                        String oldFilePath = FileUtils.getUpdateZipPath(packageEntry.appId);
                        //合并之后的存储路径
                        String newFilePath = FileUtils.getMergeZipPath(packageEntry.appId);

                        //进行bsdiff合并
                        int patchResult = PatchUtils.getInstance().patch(oldFilePath, newFilePath, downloadZipPath);
                        // Any non-zero result is a failure; only the downloaded zip is removed, so
                        // the old update zip stays in place as the base for a later patch.
                        if (patchResult != 0) {
                            //删除下载文件
                            FileUtils.deleteRecursively(downloadZipPath);
                            return;
                        }
                        //进行工作区的解压
                        boolean unZipResult = FileUtils.unzip(newFilePath, FileUtils.getWorkDir(packageEntry.appId, packageEntry.version));
                        // The version subdirectory is removed too, otherwise the existence check
                        // at the top of run would treat a partly unpacked directory as installed.
                        if (!unZipResult) {
                            //删除下载文件
                            FileUtils.deleteRecursively(downloadZipPath);

                            //删除无用的合并文件
                            FileUtils.deleteRecursively(newFilePath);

                            //删除工作空间
                            String subDir = FileUtils.getOrCreateSubDir(packageEntry.appId, packageEntry.version);
                            FileUtils.deleteRecursively(subDir);
                            return;
                        }
                        //删除update目录下的老文件
                        FileUtils.deleteRecursively(oldFilePath);

                        //删除下载文件
                        FileUtils.deleteRecursively(downloadZipPath);

                        //然后把新文件移动到update目录下
                        File mergeFile = new File(newFilePath);
                        File updateFile = new File(oldFilePath);
                        mergeFile.renameTo(updateFile);

                        //最后删除工作空间多余的文件夹
                        removeUnnecessaryFiles(packageEntry);
                    } else {
                        //全量包
                        H5Logger.logDebug("开始安装全量包 appId -> " + packageEntry.appId);
                        //进行工作区的解压
                        boolean unZipResult = FileUtils.unzip(downloadZipPath, FileUtils.getWorkDir(packageEntry.appId, packageEntry.version));
                        if (!unZipResult) {
                            //删除下载文件
                            FileUtils.deleteRecursively(downloadZipPath);

                            //删除工作空间
                            String subDir = FileUtils.getOrCreateSubDir(packageEntry.appId, packageEntry.version);
                            FileUtils.deleteRecursively(subDir);
                            return;
                        }
                        //将下载文件重命名为update目录下的update.zip文件
                        String updateZipPath = FileUtils.getUpdateZipPath(packageEntry.appId);
                        File downloadFileObj = new File(downloadZipPath);
                        File updateZipFileObj = new File(updateZipPath);
                        // The downloaded full zip becomes update.zip, the same base file that the
                        // patch branch merges against next time.
                        downloadFileObj.renameTo(updateZipFileObj);

                        //最后删除工作空间多余的文件夹
                        removeUnnecessaryFiles(packageEntry);
                    }
                    //走到这一步说明离线包安装成功了
                    H5Logger.logDebug("安装离线包完成！ appId -> " + packageEntry.appId);
                    //更新内存缓存
                    ResourceFacade resourceManager = Bentley.getInstance().getResourceManager();
                    //在内存主索引中更新该条记录
                    resourceManager.updateIndexEntry(packageEntry, false);
                    //更新内存各项索引
                    resourceManager.updatePackage(packageEntry.appId, packageEntry.version);

                    H5Logger.logDebug("更新内存缓存完成！ appId -> " + packageEntry.appId);
                } else {
                    // A missing download zip is only logged, and no cleanup or index change
                    // follows.
                    H5Logger.logError("下载的离线包文件不存在了:<");
                }

            } catch (Throwable throwable) {
                // Nothing is rethrown and no cleanup runs on this path, so files written before
                // the throwable stay where they are.
                if (H5Logger.enabled) {
                    H5Logger.logError("安装离线包出现异常 appId -> " + packageEntry.appId);
                    throwable.printStackTrace();
                }
            }
        }

        /**
         * 删除不必要的文件夹
         */
        public void removeUnnecessaryFiles(AppInfo packageEntry) {
            String subDir = FileUtils.getSubDir(packageEntry.appId);
            File subDirFile = new File(subDir);
            if (subDirFile.exists() && subDirFile.isDirectory()) {
                //遍历其下的所有文件夹
                File[] fileArray = subDirFile.listFiles();
                // listFiles gives null when the directory cannot be read; both null and an empty
                // array leave everything as it is.
                if (fileArray == null || fileArray.length == 0) {
                    return;
                }
                List<File> unnecessaryFiles = new ArrayList<>();
                //保留新版本的文件夹，删除其他的
                for (File file : fileArray) {
                    if (!TextUtils.equals(packageEntry.version, file.getName()) &&
                            !TextUtils.equals("update.zip", file.getName())) {
                        //需要删除的文件
                        unnecessaryFiles.add(file);
                    }
                }
                for (File unnecessaryFile : unnecessaryFiles) {
                    FileUtils.deleteFileTree(unnecessaryFile);
                }
            }
        }
    }


}
