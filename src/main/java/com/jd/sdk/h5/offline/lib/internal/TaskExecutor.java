/*
 * Runs offline-package work one message at a time on a single background HandlerThread, so
 * download, install, update and delete steps never overlap. Callers post an int code with optional
 * data through postMessage or dispatch. TaskHandler maps each code to a provider looked up by name
 * through Bentley.getInstance().getProviderManager() and calls it. Codes 1 to 4 start work
 * (request update, download, load presets, delete), and codes 11 to 13 carry results back: 11
 * chains into 1, 12 feeds the server response to the update provider, and 13 installs a downloaded
 * package.
 */
package com.jd.sdk.h5.offline.lib.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.provider.DownloadProvider;
import com.jd.sdk.h5.offline.lib.provider.InstallDownloadPackageProvider;
import com.jd.sdk.h5.offline.lib.provider.PresetPackageLoadProvider;
import com.jd.sdk.h5.offline.lib.provider.RequestUpdateProvider;
import com.jd.sdk.h5.offline.lib.provider.UnInstallPackageProvider;
import com.jd.sdk.h5.offline.lib.util.H5Logger;

import java.util.List;

/**
 * 任务管理器
 * 负责各类上线操作执行
 * 通过 Handler 来封装消息的顺序处理
 */
public class TaskExecutor {

    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * The worker thread and handler are created here, so postMessage can be called as soon as the
     * constructor returns.
     */
    public TaskExecutor() {
        startWorker();
    }

    public static TaskExecutor newInstance() {
        return new TaskExecutor();
    }

    public void startWorker() {
        handlerThread = new HandlerThread("offline_task_executor");
        handlerThread.start();
        handler = new TaskHandler(handlerThread.getLooper());
    }

    /**
     * Null data sends an empty message; otherwise Message.obtain takes a pooled message. The
     * handler casts obj by code, so the data must match: a List of AppInfo for 2 and 4, and one
     * AppInfo for 13.
     */
    public void postMessage(int what, Object data) {
        if (data != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = data;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 加载预置包
     */
    public void loadPresets() {
        // Code 3 is handled by the preset loader on the worker thread; OfflineManager.startup
        // calls this.
        postMessage(3, null);
    }

    /**
     * 根据消息事件分发
     */
    public void dispatch(int messageWhat, Object data) {
        postMessage(messageWhat, data);
    }

    /**
     * Inner, not static, so it can queue follow-up messages through the outer postMessage. Codes
     * not listed fall to default and are ignored.
     */
    public class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                //更新
                case 1: {
                    // Code 1 asks the update provider to fetch the server configuration.
                    H5Logger.logDebug("开始获取线上配置...");
                    RequestUpdateProvider updateProvider = (RequestUpdateProvider) Bentley.getInstance().getProviderManager().locate("RequestUpdateProvider");
                    updateProvider.execute();
                }
                break;

                //开始下载
                case 2:
                    H5Logger.logDebug("开始下载离线包");
                    // Code 2 uses an unchecked cast, and a null list is skipped without starting
                    // any downloads.
                    List<AppInfo> needUpdateApps = (List<AppInfo>) msg.obj;
                    if (null != needUpdateApps) {
                        DownloadProvider downloadProvider = (DownloadProvider) Bentley.getInstance().getProviderManager().locate("DownloadProvider");
                        downloadProvider.downloadPackages(needUpdateApps);
                    }
                    break;

                //加载预置包
                case 3:
                    H5Logger.logDebug("开始执行预装包的加载...");
                    PresetPackageLoadProvider loadProvider = (PresetPackageLoadProvider) Bentley.getInstance().getProviderManager().locate("PresetPackageLoadProvider");
                    loadProvider.loadPresetPackage();
                    break;

                //删除
                case 4:
                    H5Logger.logDebug("删除下线资源");
                    List<AppInfo> deleteItems = (List<AppInfo>) msg.obj;
                    if (null != deleteItems) {
                        UnInstallPackageProvider unInstallPackageProvider = (UnInstallPackageProvider) Bentley.getInstance().getProviderManager().locate("UnInstallPackageProvider");
                        unInstallPackageProvider.delete(deleteItems);
                    }
                    break;

                //预装包加载结束
                case 11: {
                    // Code 11 queues code 1 behind any pending messages, so the update request
                    // runs only after preset loading has reported completion.
                    H5Logger.logDebug("预装包加载完成");
                    //执行更新操作
                    postMessage(1, null);
                }
                break;

                //获取服务端配置结束
                case 12: {
                    // Code 12: an Exception payload is only logged and the provider's onResponse
                    // is not called. A null payload is passed on as an empty string.
                    if (msg.obj instanceof Exception) {
                        H5Logger.logError("获取线上配置失败，发生异常 : " + ((Exception) msg.obj).getMessage());
                    } else {
                        String result = "";
                        if (msg.obj != null) {
                            result = msg.obj.toString();
                        }
                        if (!TextUtils.isEmpty(result)) {
                            H5Logger.logDebug("获取线上配置完成, 结果为: " + result);
                        }
                        RequestUpdateProvider requestProvider = (RequestUpdateProvider) Bentley.getInstance().getProviderManager().locate("RequestUpdateProvider");
                        requestProvider.onResponse(result);
                    }
                }
                break;

                //某包下载完成
                case 13: {
                    // Code 13 installs one downloaded package; a null payload is skipped.
                    H5Logger.logDebug("下载离线包完成! 开始安装离线包...");
                    //执行安装工作
                    AppInfo item = (AppInfo) msg.obj;
                    if (item != null) {
                        InstallDownloadPackageProvider provider = (InstallDownloadPackageProvider) Bentley.getInstance().getProviderManager().locate("InstallDownloadPackageProvider");
                        provider.loadDownloadPackage(item);
                    }
                }
                break;

                default:
                    break;
            }
        }
    }
}
