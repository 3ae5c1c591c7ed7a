/*
 * Filters a list of package entries by a network rule and starts one FileDownloader task for each
 * entry that passes. downloadPackages asks shouldDownload about each entry. download then picks a
 * patch or full URL, targets a fixed download.zip under the entry's directory, and attaches a
 * listener. Only the complete callback moves the pipeline on; the other callbacks log, and retry
 * and error also print the throwable. The constructor fetches and initialises the FileDownloader
 * instance with the Bentley application, so that application must be available before this class
 * is built.
 */
package com.jd.sdk.h5.offline.lib.impl;

import android.text.TextUtils;

import com.jd.sdk.filedownloader.FileDownloader;
import com.jd.sdk.filedownloader.listener.DownloadListener;
import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.provider.DownloadProvider;
import com.jd.sdk.h5.offline.lib.util.FileUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.NetworkUtils;

import java.io.File;
import java.util.List;

/**
 * Starts package downloads through FileDownloader. Each finished file is checked, reported, and
 * then handed on with dispatch(13, entry).
 */
public class DownloadProviderImpl implements DownloadProvider {

    public static final String TAG = "DownloadProviderImpl";
    /**
     * Shared by every download this object starts; it is initialised in the constructor, so
     * download relies on the constructor having run.
     */
    private FileDownloader mFileDownloader;
    public boolean hasStartDownloadService = false;
    public boolean isDownloadServiceConnect = false;

    /**
     * Compared with AppInfo.installType in shouldDownload: 0 needs a Wi-Fi network, and 1
     * downloads on any network.
     */
    public static final int INSTALL_TYPE_WIFI = 0;
    public static final int INSTALL_TYPE_FORCE = 1;

    public DownloadProviderImpl() {
        // init receives the application from Bentley, so constructing this class before that
        // application is set fails here.
        mFileDownloader = FileDownloader.getInstance();
        mFileDownloader.init(Bentley.getInstance().getApplication());
    }

    @Override
    public void downloadPackages(List<AppInfo> packages) {
        // An entry that fails shouldDownload is only logged and is not kept anywhere, so it is
        // reconsidered only if a later call passes it in again.
        for (AppInfo packageEntry : packages) {
            //判断下载条件
            boolean shouldDownload = shouldDownload(packageEntry);
            if (shouldDownload) {
                //执行下载
                download(packageEntry);
            } else {
                if (H5Logger.enabled) {
                    H5Logger.logWarn("package " + packageEntry.appId + "不满足下载条件。");
                }
            }
        }
    }

    /**
     * Returns true for installType 1 on any network, true for installType 0 only when NetworkUtils
     * reports exactly "wifi", and false for a null entry or any other installType; for example,
     * type 0 with any other network string falls through the break to false.
     */
    public boolean shouldDownload(AppInfo packageEntry) {
        if (packageEntry != null) {
            String networkType = NetworkUtils.getNetworkType();
            switch (packageEntry.installType) {
                case INSTALL_TYPE_WIFI:
                    if (TextUtils.equals(networkType, "wifi")) {
                        return true;
                    }
                    break;
                case INSTALL_TYPE_FORCE:
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public void download(final AppInfo packageEntry) {

        String url;
        // The patch URL is chosen only when the installed package root equals the patch's base
        // version. On any mismatch, including a null root, the full package URL is fetched
        // instead, and the entry is marked so that it is installed as a full package.
        if (packageEntry.patchComplete) {
            //基础版本与当前一致时使用增量包地址
            String packageRoot = Bentley.getInstance().getResourceManager().getPackageRoot(packageEntry.appId);
            // TextUtils.equals counts two nulls as equal, so a null root with a null baseVersion
            // still selects the patch URL; a root of "1.0" against a baseVersion of "1.0" also
            // selects it.
            if (TextUtils.equals(packageRoot, packageEntry.patch.baseVersion)) {
                url = packageEntry.patch.url;
            } else {
                url = packageEntry.packageUrl;
                // This changes the shared AppInfo that is later dispatched, and
                // InstallDownloadPackageProviderImpl reads this flag to choose sign over
                // patch.sign and to unzip instead of merging.
                packageEntry.patchComplete = false;
            }
        } else {
            url = packageEntry.packageUrl;
        }
        // A null or empty URL ends the call without a log, listener or dispatch, so nothing
        // downstream learns of this entry.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        H5Logger.logDebug("即将发起离线包下载，地址为 ：" + url);

        // Every download for one appId writes to the same download.zip path inside this directory.
        String downloadDir = FileUtils.getOrCreateDir(packageEntry.appId);
        if (H5Logger.enabled) {
            H5Logger.logDebug("============= DownloadService进程开始下载离线包 ==============\n " +
                    "线程ID = " + Thread.currentThread().getId() + "\n" +
                    " appId = " + packageEntry.appId + "\n" +
                    " url   = " + url + "\n" +
                    " 下载路径 =  " + downloadDir);
        }
        // None of the callbacks use the uuid they receive; each listener identifies its entry only
        // through the captured packageEntry.
        mFileDownloader.create(url)
                .setPath(downloadDir + File.separator + "download.zip", false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(1000)
                .setForceReDownload(true)
                .setListener(new DownloadListener() {
                    @Override
                    public void preStart(int uuid, long total, long temp) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("preStart...");
                    }

                    @Override
                    public void start(int uuid) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("start...");
                    }

                    @Override
                    public void connected(int uuid, boolean bFlag, long total, long temp, String fileName) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("connected...");
                    }

                    @Override
                    public void progress(int uuid, long total, long temp) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("progress...");
                    }

                    @Override
                    public void retry(int uuid, Throwable throwable, int retry, long temp) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("retry...");
                        // The stack trace is printed whether or not H5Logger.enabled is set, and
                        // only the log line depends on that flag.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void cancel(int uuid) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("cancel...");
                    }

                    @Override
                    public void complete(int uuid, String url, boolean bFlag) {
                        // 验证文件是否存在
                        File pkgFile = new File(url);
                        if (pkgFile.exists()) {
                            if (H5Logger.enabled)
                                H5Logger.logDebug("下载离线包成功，即将通知主进程结果...");
                            if (packageEntry != null) {
                                //MTA上报下载成功事件
                                RequestReportProviderImpl.reportMta(packageEntry, true);
                                if (Bentley.getInstance().getBentleyConfig().getEventListener() != null) {
                                    Bentley.getInstance().getBentleyConfig().getEventListener()
                                            .onDownloadPackage(packageEntry.appId, packageEntry.version);
                                }
                                //通知主进程，下载完成
                                Bentley.getInstance().getTaskExecutor().dispatch(13, packageEntry);
                            }
                        } else {
                            // When the file is missing there is no report and no dispatch, so the
                            // install step is never started for this entry.
                            if (H5Logger.enabled)
                                H5Logger.logError("下载离线包出错，未找到下载的文件..." + packageEntry.appId);
                        }
                    }

                    @Override
                    public void error(int uuid, Throwable throwable) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("error...");
                        // A failed download only logs here; nothing is dispatched, so the install
                        // step never sees it.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void errorForNoWifi(int uuid) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("errorForNoWifi...");
                    }

                    @Override
                    public void pause(int uuid, long total, long temp) {
                        if (H5Logger.enabled)
                            H5Logger.logDebug("pause...");
                    }
                })
                .start();
    }
}
