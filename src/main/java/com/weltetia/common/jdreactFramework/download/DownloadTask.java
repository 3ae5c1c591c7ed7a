/*
 * Runs one bundle download and passes its outcome to registered listeners. buildRequest or
 * buildDebugRequest configures a client whose callback handles the end of the transfer: it unzips
 * the archive into a bundle directory, checks that the directory is non-empty, records the
 * download status and reports. It then calls this task's own notifySuccess or onError, which
 * forward to each listener. DownloadQueue orders waiting tasks through comparePriority and adds a
 * listener that frees the task's slot when it ends. The callbacks read the info field, so setInfo
 * (done by startDownload) has to come before the client runs.
 */
package com.weltetia.common.jdreactFramework.download;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.jd.json.JsonObject;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.PluginDirectory;
import com.weltetia.common.jdreactFramework.log.ReactLog;
import com.weltetia.common.jdreactFramework.file.BundleStateStore;
import com.weltetia.common.jdreactFramework.file.FileCleaner;
import com.weltetia.common.jdreactFramework.file.FileHeader;
import com.weltetia.common.jdreactFramework.file.FileUtils;
import com.weltetia.common.jdreactFramework.file.LogUtil;
import com.weltetia.common.jdreactFramework.file.ReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * RN bundle 包下载任务，负责具体下载逻辑
 */
public class DownloadTask implements DownloadListener, Comparable {
    /**
     * DownloadQueue starts this client through getRequest, so it must be set with setRequest
     * before the task is enqueued.
     */
    private DownloadClient request;
    private DownloadInfo info;
    /**
     * Read by comparePriority; DownloadQueue raises it to Integer.MAX_VALUE for a task enqueued
     * with priority.
     */
    private int priority = 0;
    // 销毁listener单独对应这个listeners列表
    private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    /**
     * Writes each byte as two uppercase hex digits. A negative byte is shifted into 0-255, and
     * values below 16 get a leading zero: bytes {-1, 10} become 255 and 10, giving "FF0A".
     */
    public static final String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length);
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append(0);
            }
            md5str.append(Integer.toHexString(digital).toUpperCase());
        }
        return md5str.toString();
    }

    public DownloadClient getRequest() {
        return request;
    }

    public void setRequest(DownloadClient request) {
        this.request = request;
    }

    /**
     * 注册handler
     *
     * @param handler
     */
    public synchronized void addListener(DownloadListener handler) {
        // Null handlers are ignored. A handler added twice is stored twice and is then called
        // twice per event.
        if (handler != null) {
            listeners.add(handler);
        }
    }

    @Override
    public synchronized void onProgress(int progress) {
        // Forwards the progress value to each non-null listener in registration order, under this
        // task's monitor.
        for (int i = 0, len = listeners.size(); i < len; i++) {
            DownloadListener listener = listeners.get(i);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    @Override
    public synchronized void notifySuccess(DownloadInfo info) {
        /**
         * 拷贝到新的ArrayList进行遍历，避免出现这种情况
         * 1、dialog的deinit去掉监听器
         * 2、这边出现异常，移除监听器，遍历出现异常,crash
         */
        ArrayList<DownloadListener> copy = new ArrayList<DownloadListener>(Arrays.asList(new DownloadListener[listeners.size()]));
        // Collections.copy needs a destination at least as long as the source, so the copy is
        // first sized with nulls through Arrays.asList and then overwritten. A listener that
        // removes itself during the loop, as DownloadQueue's does, changes only the original list.
        Collections.copy(copy, listeners);
        int size = copy.size();
        for (int i = 0; i < size; i++) {
            DownloadListener listener = copy.get(i);
            if (listener != null) {
                listener.notifySuccess(info);
            }
        }
        copy.clear();
    }

    @Override
    public synchronized void onError(String error) {
        /**
         * 拷贝到新的ArrayList进行遍历，避免出现这种情况
         * 1、dialog的deinit去掉监听器
         * 2、这边出现异常，移除监听器，遍历出现异常,crash
         */
        ArrayList<DownloadListener> copy = new ArrayList<DownloadListener>(Arrays.asList(new DownloadListener[listeners.size()]));
        // Same snapshot as in notifySuccess. The queue's listener can unregister itself and
        // schedule the next task while the loop continues over the remaining listeners.
        Collections.copy(copy, listeners);
        int size = copy.size();
        for (int i = 0; i < size; i++) {
            DownloadListener listener = copy.get(i);
            if (listener != null) {
                listener.onError(error);
            }
        }
        copy.clear();
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable accepts any Object, so passing anything other than a DownloadTask throws
        // ClassCastException.
        return comparePriority((DownloadTask) o);
    }

    public int comparePriority(DownloadTask another) {
        if (another == null) {
            return 1;
        }
        // Positive when this task ranks higher: priorities 5 and 2 give 3. A null other task
        // counts as lower.
        return priority - another.priority;
    }

    /**
     * Builds the client but does not start it. The installed callback reads the info field through
     * DownloadTask.this, so setInfo must already have run. highPriority only selects the chunk
     * size.
     */
    public DownloadClient buildRequest(DownloadInfo info, final boolean highPriority) {
        AppHolder appContext = AppHolder.getInstance();
        DownloadParams config = new DownloadParams();
        final String name = info.name;
        final String downloadUrl = info.url;
        // Both directory paths are read now and captured by the callback, so the directories in
        // effect at build time are used when the download ends.
        final String baseDirPath = PluginDirectory.baseDir.getAbsolutePath();
        final String backupDirPath = PluginDirectory.backupDir.getAbsolutePath();

        // 下载params配置
        config.setSavePath(appContext.getSaveDir("DOWNLOAD"));
        config.setSilent(false);
        config.setSavePath(name.concat(".tmp").concat(".download"));

        if (AppHolder.getInstance().isDebug()) {
            LogUtil.log("PluginDownloadInfo", "React native download url is " + downloadUrl);
        }
        // The bundle is marked as progressing when the request is built, before any client is
        // started.
        BundleStateStore.setDownLoadStatus(name, "progressing");

        // 下载任务配置
        DownloadClient client = appContext.createClient();
        client.setUserAgent(downloadUrl);
        client.setFileName(appContext.getRetryCount("DOWNLOAD"));
        client.setNotify(false);
        client.setSavePath(appContext.getPriority("DOWNLOAD"));
        client.setCallback(new DownloadClient.DownloadCallback() {
            @Override
            public void onProgress(int max, int progress) {
                if (AppHolder.getInstance().isDebug()) {
                    LogUtil.log("PluginDownloadInfo", DownloadTask.this.info.name + "----download progress---" + progress);
                }

                DownloadTask.this.onProgress(progress);
            }

            @Override
            public void onSuccess(File dwn) {
                // Unpack target is the base directory plus the path getBakPath returns for this
                // name. switchPath is later called for the same name on success.
                File to = new File(baseDirPath + File.separator +
                        BundleStateStore.getBakPath(name));
                // A success callback with no file on disk counts as a failure. Status becomes 0,
                // listeners get onError, and the name and version are reported as an error.
                if (!dwn.exists()) {
                    BundleStateStore.setDownLoadStatus(name, "failed");
                    DownloadTask.this.info.status = 0;
                    DownloadTask.this.onError("");

                    AppHolder.getInstance().reportError(String.format("name:%s, version:%s", DownloadTask.this.info.name, DownloadTask.this.info.version));
                    ReactLog.logDetail(2, 5, name);
                    return;
                }

                try {
                    // The inner catch only logs detail code 6 and rethrows, so the outer catch
                    // does the cleanup and failure reporting.
                    try {
                        FileUtils.unzip(dwn, to.getAbsolutePath());

                        File backFlutterAssets = new File(backupDirPath + File.separator + "flutter_assets");
                        // Applies only to JDFlutterModules, and only when the backup directory
                        // already has a flutter_assets folder. The unpacked files go into that
                        // folder if it holds isolate_snapshot_data, otherwise into the backup
                        // directory itself.
                        if (name.equals("JDFlutterModules") && backFlutterAssets.exists()) {
                            // 存在，移动到 flutter_assets 内
                            File toFlutterAssets = new File(backupDirPath + File.separator + "flutter_assets" + File.separator + "isolate_snapshot_data");
                            if (toFlutterAssets.exists()) {
                                toFlutterAssets = backFlutterAssets;
                            } else {
                                // 不存在，移动到backupDir内
                                toFlutterAssets = new File(backupDirPath);
                            }

                            FileUtils.copyDirectoryWithSuffix(to, toFlutterAssets);
                            BundleStateStore.setExchangeStatus("JDFlutterModules", "downloaded");
                        }
                    } catch (Exception e) {
                        ReactLog.logDetail(2, 6, name);
                        throw e;
                    }

                    // 删除下载的 zip 包
                    dwn.delete();

                    // Passed to ReactLog.logDetail below: 0 on the success branch, 5 on either
                    // failure branch.
                    int result;
                    if (to.isDirectory()) {
                        String[] fileList = to.list();
                        // Success requires a directory with at least one entry. An empty listing,
                        // or a null one from list(), is a failure, and the directory is deleted.
                        if (fileList != null && fileList.length > 0) {
                            BundleStateStore.setDownLoadStatus(name, "success");
                            BundleStateStore.switchPath(name);
                            // Inside the callback, info is the buildRequest parameter, while
                            // DownloadTask.this.info is the field. When the client comes from
                            // startDownload, both are the same object.
                            info.status = 1;
                            // Listeners run synchronously here. DownloadQueue's listener frees
                            // this task's slot and may start the next waiting download before the
                            // success report below is sent.
                            DownloadTask.this.notifySuccess(DownloadTask.this.info);
                            BundleStateStore.setDownLoadStatus(name, "success");
                            // 解压成功，对应下载成功
                            if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                                if (AppHolder.getInstance().isReportEnabled()) {
                                    ReportUtil.report("102", name, info.version + "_1");
                                } else {
                                    AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeSuccessfully", name + "_" + info.version + "_1");
                                }
                            }

                            if (AppHolder.getInstance().isDebug()) {
                                LogUtil.log("PluginDownloadInfo", "reactnative plugin download successfully");
                            }
                            result = 0;
                        } else {
                            if (AppHolder.getInstance().isDebug()) {
                                LogUtil.log("PluginDownloadInfo", "reactnative download and unzip files numbers less than two, download failed");
                            }
                            FileCleaner.delete(to);
                            // 解压到指定目录失败
                            BundleStateStore.setDownLoadStatus(name, "failed");
                            DownloadTask.this.info.status = 0;
                            DownloadTask.this.onError("");

                            if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                                if (AppHolder.getInstance().isReportEnabled()) {
                                    ReportUtil.report("103", name, info.version + "_0");
                                } else {
                                    AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeFailed", name + "_" + info.version + "_0");
                                }
                            }
                            result = 5;
                        }
                    } else {
                        if (AppHolder.getInstance().isDebug()) {
                            LogUtil.log("PluginDownloadInfo", "reactnative backupFile is not directory, download reactnative plugin failed");
                        }

                        FileCleaner.delete(to);
                        // 解压到指定目录，路径非法，出错
                        BundleStateStore.setDownLoadStatus(name, "failed");
                        DownloadTask.this.info.status = 0;
                        DownloadTask.this.onError("");
                        if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                            if (AppHolder.getInstance().isReportEnabled()) {
                                ReportUtil.report("103", name, info.version + "_0");
                            } else {
                                AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeFailed", name + "_" + info.version + "_0");
                            }
                        }
                        result = 5;
                    }

                    ReactLog.logDetail(2, result, name);
                } catch (Exception e) {
                    String byte100 = "";
                    try {
                        // Attaches the first bytes of the downloaded file to the exception report
                        // as hex, two digits per byte. If reading them throws, the field stays an
                        // empty string.
                        byte100 = bytesToHex(FileHeader.read(dwn.getAbsolutePath(), 100));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    ArrayMap eventMap = new ArrayMap();
                    eventMap.put("name", DownloadTask.this.info.name);
                    eventMap.put("version", DownloadTask.this.info.version);
                    eventMap.put("byte100", byte100);
                    AppHolder.getInstance().reportException(e, eventMap);

                    // Both the archive and any partly unpacked directory are removed before
                    // listeners hear of the failure.
                    dwn.delete();
                    FileCleaner.delete(to);
                    // 解压失败
                    BundleStateStore.setDownLoadStatus(name, "failed");
                    DownloadTask.this.info.status = 0;
                    DownloadTask.this.onError("");
                    if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                        if (AppHolder.getInstance().isReportEnabled()) {
                            ReportUtil.report("103", name, info.version + "_0");
                        } else {
                            AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeFailed", name + "_" + info.version + "_0");
                        }
                    }

                    ReactLog.logDetail(2, 5, name);
                }
            }

            @Override
            public void onStart() {
                if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                    if (AppHolder.getInstance().isReportEnabled()) {
                        // The begin report carries the bare version, without the _0 or _1 suffix
                        // the end reports add.
                        ReportUtil.report("101", name, info.version);
                    } else {
                        AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeBegin", name + "_" + info.version);
                    }
                }

                if (AppHolder.getInstance().isDebug()) {
                    LogUtil.log("PluginDownloadInfo", "onStart DOWN");
                }
            }

            @Override
            public void onCancel() {
                if (AppHolder.getInstance().isDebug()) {
                    LogUtil.log("PluginDownloadInfo", "---plugin download error---");
                }

                // Listeners are told of the cancel before info.status is set to 0 and the store is
                // marked failed, so they still see the earlier status.
                DownloadTask.this.onError("");

                DownloadTask.this.info.status = 0;
                BundleStateStore.setDownLoadStatus(name, "failed");
                if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                    if (AppHolder.getInstance().isReportEnabled()) {
                        ReportUtil.report("103", name, info.version + "_0");
                    } else {
                        AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeFailed", name + "_" + info.version + "_0");
                    }
                }

                ReactLog.logDetail(2, 5, name);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });

        client.setTimeout(appContext.getTimeout("DOWNLOAD"));
        client.setConfig(config);
        //优先下载order
        client.setChunkSize(highPriority ? 5 : 1);
        return client;
    }

    public synchronized void removeListener(DownloadListener handler) {
        // Matches by identity and removes every occurrence of the handler. Going through the
        // iterator makes removal during the loop legal.
        Iterator<DownloadListener> instance = listeners.iterator();
        while (instance.hasNext()) {
            if (handler == instance.next())
                instance.remove();
        }
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    /**
     * Stores info first because the callback built next reads the field. The returned client is
     * neither started nor set as this task's request.
     */
    public DownloadClient startDownload(DownloadInfo info) {
        setInfo(info);
        DownloadClient instance = buildRequest(info, false);
        return instance;
    }

    /**
     * For a task already in DownloadQueue's waiting heap, the new value takes effect only once the
     * task is removed and offered again, as enqueue does.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 构建debug请求
     * @param info 下载的文件信息
     * @return 构建了相关的下载器
     */
    public DownloadClient buildDebugRequest(DownloadInfo info) {
        // Same client setup as buildRequest, with these differences: the archive unpacks into a
        // per-version debug folder, an unzip error does not stop the flow, the outer catch sends
        // no report and deletes no files, and the chunk size is always 1.
        AppHolder appContext = AppHolder.getInstance();
        DownloadParams config = new DownloadParams();
        final String name = info.name;
        final String downloadUrl = info.url;
        final String version = info.version;
        final double size = info.size;
        final String baseDirPath = PluginDirectory.baseDir.getAbsolutePath();
        final String backupDirPath = PluginDirectory.backupDir.getAbsolutePath();

        // 下载params配置
        config.setSavePath(appContext.getSaveDir("DOWNLOAD"));
        config.setSilent(false);
        config.setSavePath(name.concat(".tmp").concat(".download"));

        if (AppHolder.getInstance().isDebug()) {
            LogUtil.log("PluginDownloadInfo", "React native download url is " + downloadUrl);
        }
        BundleStateStore.setDownLoadStatus(name, "progressing");

        // 下载任务配置
        DownloadClient client = appContext.createClient();
        client.setUserAgent(downloadUrl);
        client.setFileName(appContext.getRetryCount("DOWNLOAD"));
        client.setNotify(false);
        client.setSavePath(appContext.getPriority("DOWNLOAD"));
        client.setCallback(new DownloadClient.DownloadCallback() {
            @Override
            public void onProgress(int max, int progress) {
                if (AppHolder.getInstance().isDebug()) {
                    LogUtil.log("PluginDownloadInfo", DownloadTask.this.info.name + "----download progress---" + progress);
                }

                DownloadTask.this.onProgress(progress);
            }

            @Override
            public void onSuccess(File dwn) {
                // Name Home, version 1.0 and size 2048 give base/debug/Home/1.0_2048.0/, because
                // size is a double and prints with ".0".
                File to = new File(baseDirPath + File.separator +
                        "debug" + File.separator + name + File.separator + version + "_" + size + File.separator);
                if (!dwn.exists()) {
                    BundleStateStore.setDownLoadStatus(name, "failed");
                    DownloadTask.this.info.status = 0;
                    DownloadTask.this.onError("");

                    AppHolder.getInstance().reportError(String.format("name:%s, version:%s", DownloadTask.this.info.name, DownloadTask.this.info.version));
                    ReactLog.logDetail(2, 5, name);
                    return;
                }

                try {
                    try {
                        FileUtils.unzip(dwn, to.getAbsolutePath());

                        File backFlutterAssets = new File(backupDirPath + File.separator + "flutter_assets");
                        if (name.equals("JDFlutterModules") && backFlutterAssets.exists()) {
                            // 存在，移动到 flutter_assets 内
                            File toFlutterAssets = new File(backupDirPath + File.separator + "flutter_assets" + File.separator + "isolate_snapshot_data");
                            if (toFlutterAssets.exists()) {
                                toFlutterAssets = backFlutterAssets;
                            } else {
                                // 不存在，移动到backupDir内
                                toFlutterAssets = new File(backupDirPath);
                            }

                            FileUtils.copyDirectoryWithSuffix(to, toFlutterAssets);
                        }
                        // Here the exchange status is set for every debug bundle whose unzip step
                        // finishes, not only for JDFlutterModules.
                        BundleStateStore.setExchangeStatus("JDFlutterModules", "downloaded");
                    } catch (Exception e) {
                        // The exception is logged and swallowed, so execution continues to delete
                        // the archive and check whatever was unpacked.
                        ReactLog.logDetail(2, 6, name);
                    }

                    // 删除下载的 zip 包
                    dwn.delete();

                    // Starts at 5 so both failure branches log 5 without assigning it; only the
                    // success branch sets 0.
                    int result = 5;
                    if (to.isDirectory()) {
                        String[] fileList = to.list();
                        if (fileList != null && fileList.length > 0) {
                            BundleStateStore.setDownLoadStatus(name, "success");
                            BundleStateStore.switchPath(name);
                            info.status = 1;
                            DownloadTask.this.notifySuccess(DownloadTask.this.info);
                            BundleStateStore.setDownLoadStatus(name, "success");
                            // 解压成功，对应下载成功
                            if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                                if (AppHolder.getInstance().isReportEnabled()) {
                                    ReportUtil.report("102", name, info.version + "_1");
                                } else {
                                    AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeSuccessfully", name + "_" + info.version + "_1");
                                }
                            }

                            if (AppHolder.getInstance().isDebug()) {
                                LogUtil.log("PluginDownloadInfo", "reactnative plugin download successfully");
                            }
                            result = 0;
                        } else {
                            if (AppHolder.getInstance().isDebug()) {
                                LogUtil.log("PluginDownloadInfo", "reactnative download and unzip files numbers less than two, download failed");
                            }
                            FileCleaner.delete(to);
                            // 解压到指定目录失败
                            BundleStateStore.setDownLoadStatus(name, "failed");
                            DownloadTask.this.info.status = 0;
                            DownloadTask.this.onError("");
                            if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                                if (AppHolder.getInstance().isReportEnabled()) {
                                    ReportUtil.report("103", name, info.version + "_0");
                                } else {
                                    AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeFailed", name + "_" + info.version + "_0");
                                }
                            }
                        }
                    } else {
                        if (AppHolder.getInstance().isDebug()) {
                            LogUtil.log("PluginDownloadInfo", "reactnative backupFile is not directory, download reactnative plugin failed");
                        }

                        FileCleaner.delete(to);
                        // 解压到指定目录，路径非法，出错
                        BundleStateStore.setDownLoadStatus(name, "failed");
                        DownloadTask.this.info.status = 0;
                        DownloadTask.this.onError("");
                        if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                            if (AppHolder.getInstance().isReportEnabled()) {
                                ReportUtil.report("101", name, info.version + "_0");
                            } else {
                                AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeBegin", name + "_" + info.version + "_0");
                            }
                        }
                    }

                    ReactLog.logDetail(2, result, name);
                } catch (Exception e) {
                    // debug 包处理异常时不做上报
                    BundleStateStore.setDownLoadStatus(name, "failed");
                    // Only the status and listeners are updated here; the archive and the debug
                    // folder are left in place.
                    DownloadTask.this.info.status = 0;
                    DownloadTask.this.onError("");
                }
            }

            @Override
            public void onStart() {
                if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                    if (AppHolder.getInstance().isReportEnabled()) {
                        ReportUtil.report("101", name, info.version);
                    } else {
                        AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeBegin", name + "_" + info.version);
                    }
                }

                if (AppHolder.getInstance().isDebug()) {
                    LogUtil.log("PluginDownloadInfo", "onStart DOWN");
                }
            }

            @Override
            public void onCancel() {
                if (AppHolder.getInstance().isDebug()) {
                    LogUtil.log("PluginDownloadInfo", "---plugin download error---");
                }

                DownloadTask.this.onError("");

                DownloadTask.this.info.status = 0;
                BundleStateStore.setDownLoadStatus(name, "failed");
                if (name != null && info != null && !TextUtils.isEmpty(info.version)) {
                    if (AppHolder.getInstance().isReportEnabled()) {
                        ReportUtil.report("103", name, info.version + "_0");
                    } else {
                        AppHolder.getInstance().trackEvent("JDReact_ModuleUpgradeFailed", name + "_" + info.version + "_0");
                    }
                }

                ReactLog.logDetail(2, 5, name);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });

        client.setTimeout(appContext.getTimeout("DOWNLOAD"));
        client.setConfig(config);
        //优先下载order
        client.setChunkSize(1);
        return client;
    }
}
