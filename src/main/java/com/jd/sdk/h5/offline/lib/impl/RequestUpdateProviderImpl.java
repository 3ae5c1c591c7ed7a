/*
 * Fetches update information for offline packages and turns the reply into download and
 * online-package work. execute decides when RequestUpdateTask first runs and how often it repeats.
 * It uses the rate fields of the current local index and the last successful fetch time kept in
 * PreferenceStore. Each task posts the client, the device and the installed package list as an
 * h5BusinessLatest request, records the time on success and dispatches the outcome with code 12.
 * onResponse queues a HandleResponseTask, which stores the new index settings, splits the returned
 * entries and dispatches them with codes 4 and 2.
 */
package com.jd.sdk.h5.offline.lib.impl;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.BentleyConfig;
import com.jd.sdk.h5.offline.lib.internal.ResourceFacade;
import com.jd.sdk.h5.offline.lib.internal.model.ApiResponse;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.internal.model.parser.ApiResponseParser;
import com.jd.sdk.h5.offline.lib.internal.network.ApiCallback;
import com.jd.sdk.h5.offline.lib.internal.network.ApiRequest;
import com.jd.sdk.h5.offline.lib.provider.RequestUpdateProvider;
import com.jd.sdk.h5.offline.lib.util.AppVersion;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.NetworkUtils;
import com.jd.sdk.h5.offline.lib.util.PreferenceStore;
import com.jd.sdk.h5.offline.lib.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责请求线上更新信息功能
 */
public class RequestUpdateProviderImpl implements RequestUpdateProvider {
    /**
     * Preference key for the wall-clock millisecond time of the last successful fetch; when the
     * key is absent, execute treats it as a first install.
     */
    public static final String KEY_LAST_UPDATE_TIMESTAMP = "key_last_update_timestamp";

    public RequestUpdateProviderImpl() {
    }

    @Override
    public void execute() {
        // 初始化策略，首次安装时如果文件index有周期信息，5秒后开始定时拉取
        ApiResponse response = Bentley.getInstance().getResourceManager().getIndex();
        boolean hasRequestRecord = PreferenceStore.contains(KEY_LAST_UPDATE_TIMESTAMP);
        if (!hasRequestRecord) {
            if (response != null) {
                // A missing config gives -1 for both rates, so the interval is not positive and
                // control falls through to a single immediate fetch.
                long secondary = response.config != null ? response.config.updateReqRate : -1;
                long primary = response.config != null ? response.config.limitReqRate : -1;
                // The longer of the two rates wins: updateReqRate 600 and limitReqRate 300 give a
                // 600-second period.
                long intervalSeconds = Math.max(secondary, primary);
                if (intervalSeconds > 0) {
                    if (H5Logger.enabled) {
                        H5Logger.logDebug("首次安装预装包成功，5秒后开始定时拉取更新 周期为 : " + intervalSeconds + " 秒");
                    }
                    // The repeating schedule starts 5 seconds from now; returning here skips the
                    // one-off fetch at the end.
                    ThreadPools.getScheduledExecutor().scheduleAtFixedRate(new RequestUpdateTask(), 5, intervalSeconds, TimeUnit.SECONDS);
                    return;
                }
            }
        } else {
            // 非首次安装，根据记录的上次拉取时间和策略信息决定下次拉取更新的时间
            long lastUpdateTimestamp = PreferenceStore.getLong(KEY_LAST_UPDATE_TIMESTAMP, -1);
            // No index, or a stored timestamp of zero or below, is handled like missing rates:
            // control falls through to a single immediate fetch.
            if (response != null && lastUpdateTimestamp > 0) {
                long secondary = response.config != null ? response.config.updateReqRate : -1;
                long primary = response.config != null ? response.config.limitReqRate : -1;
                // 获取周期信息
                long intervalSeconds = Math.max(secondary, primary);
                // Elapsed time in whole seconds, truncated: 1500 ms gives 1.
                long secondsFromLastUpdate = (long) ((System.currentTimeMillis() - lastUpdateTimestamp) / 1000.0);
                // 如果从上次拉取更新的时候到现在已经超过了定时拉取时间间隔 就5秒后拉取线上更新信息
                if (intervalSeconds > 0) {
                    if (secondsFromLastUpdate >= intervalSeconds) {
                        if (H5Logger.enabled) {
                            H5Logger.logDebug("非首次安装，5秒后拉取更新策略 周期为 : " + intervalSeconds + " 秒");
                        }
                        ThreadPools.getScheduledExecutor().scheduleAtFixedRate(new RequestUpdateTask(), 5, intervalSeconds, TimeUnit.SECONDS);
                    } else {
                        // 否则开始计算距离下次拉取的时间
                        long need = intervalSeconds - secondsFromLastUpdate;
                        if (H5Logger.enabled) {
                            H5Logger.logDebug(String.format("非首次安装，%d秒后拉取更新策略 周期为 : %d秒", need, intervalSeconds));
                        }
                        // Example: with a 600-second period and 200 seconds since the last fetch,
                        // need is 400, so the first run is 400 seconds from now and later runs
                        // follow every 600 seconds.
                        ThreadPools.getScheduledExecutor().scheduleAtFixedRate(new RequestUpdateTask(), need, intervalSeconds, TimeUnit.SECONDS);
                    }
                    // Returning here skips the single fetch below whenever a repeating schedule
                    // was set up.
                    return;
                }
            }
        }

        // 文件中的任何属性缺失，都相当于没有拉取策略
        if (H5Logger.enabled) {
            H5Logger.logDebug("未发现本地存在定时拉取参数，直接开始拉取策略");
        }
        // submit runs the task once with no repeat; another fetch happens only if execute is
        // called again.
        ThreadPools.getScheduledExecutor().submit(new RequestUpdateTask());
    }

    @Override
    public void onResponse(String response) {
        ThreadPools.getPriorityExecutor().submit(new HandleResponseTask(response));
    }

    private class HandleResponseTask implements Runnable {
        String response;

        public HandleResponseTask(String response) {
            this.response = response;
        }

        @Override
        public void run() {
            try {
                if (H5Logger.enabled) {
                    H5Logger.logDebug("启动更新结果请求任务...");
                }

                ApiResponse apiResponse = ApiResponseParser.parse(response);

                // A null parse result or null data means the reply is unusable, and an empty list
                // means nothing to update; both end the task before the index is touched.
                if (apiResponse == null || apiResponse.data == null || apiResponse.data.isEmpty()) {
                    if (H5Logger.enabled) {
                        if (apiResponse == null || apiResponse.data == null) {
                            H5Logger.logError("解析服务端数据有误，更新中断");
                        } else if (apiResponse.data.isEmpty()) {
                            H5Logger.logInfo("本地安装的离线包为最新版本，无需更新");
                        }
                    }
                    return;
                }

                List<AppInfo> packageEntries = new ArrayList<>();
                List<AppInfo> onlinePackageEntries = new ArrayList<>();

                // 更新Index文件
                ResourceFacade resourceFacade = Bentley.getInstance().getResourceManager();
                ApiResponse currentResponse = resourceFacade.getIndex();
                // The new index takes everything from the server response except the entry
                // list. It keeps the current local list (an empty one when there is no index yet:
                // entries join it as they are installed), so the comparisons below still run
                // against the old entries.
                ApiResponse newResponse = apiResponse.copy();
                newResponse.data = currentResponse != null ? currentResponse.data : new ArrayList<AppInfo>();
                // The index is written before any entry is dispatched, so settings from the reply
                // are kept even if the work below fails.
                resourceFacade.setIndex(newResponse);

                // Entries with online equal to 1 go to packageEntries, which are checked against
                // local versions for download; every other entry goes to onlinePackageEntries.
                for (AppInfo entry : apiResponse.data) {
                    if (entry.online == 1) {
                        packageEntries.add(entry);
                    } else {
                        onlinePackageEntries.add(entry);
                    }
                }

                // Stays null when no index existed before this reply, which empties
                // onlinePackageEntries and keeps every packageEntries item.
                List<AppInfo> localEntries = null;
                if (currentResponse != null) {
                    localEntries = currentResponse.data;
                }

                // 线上包只保留本地索引中已存在的（不比较版本）
                if (!onlinePackageEntries.isEmpty()) {
                    Iterator<AppInfo> iterator = onlinePackageEntries.iterator();
                    while (iterator.hasNext()) {
                        AppInfo onlinePackageEntry = iterator.next();
                        // Membership relies on AppInfo's equals; versions are not compared here.
                        if (localEntries == null || localEntries.isEmpty() || !localEntries.contains(onlinePackageEntry)) {
                            iterator.remove();
                        }
                    }
                }

                // 分发线上包资源信息
                if (!onlinePackageEntries.isEmpty()) {
                    // Code 4 is dispatched only when at least one of these entries is present in
                    // the local index.
                    Bentley.getInstance().getTaskExecutor().dispatch(4, onlinePackageEntries);
                }

                // 现在需要下载的仅仅是
                // 1、本地安装包中没有
                // 2、本地安装包中比需要安装包的版本号低
                if (!packageEntries.isEmpty()) {
                    Iterator<AppInfo> iterator = packageEntries.iterator();
                    while (iterator.hasNext()) {
                        AppInfo needPackageEntry = iterator.next();
                        if (localEntries != null && !localEntries.isEmpty()) {
                            if (localEntries.contains(needPackageEntry)) {
                                // indexOf finds the stored entry equal to the remote one so that
                                // their version codes can be compared.
                                AppInfo local = localEntries.get(localEntries.indexOf(needPackageEntry));
                                long versionCodeLocal = local.getVersionCode();
                                long versionCodeRemote = needPackageEntry.getVersionCode();
                                // An equal or newer local version drops the entry: local 5 against
                                // remote 5 is removed, and local 4 against remote 5 is kept.
                                // Entries not found locally are always kept.
                                if (versionCodeLocal >= versionCodeRemote) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }

                if (!packageEntries.isEmpty()) {
                    Bentley.getInstance().getTaskExecutor().dispatch(2, packageEntries);
                } else {
                    H5Logger.logDebug("经过分析无需下载的离线包");
                }

            } catch (Throwable throwable) {
                // Any failure is printed and swallowed, and by then the index may already have
                // been replaced.
                throwable.printStackTrace();
            }
        }
    }

    private class RequestUpdateTask implements Runnable {
        public RequestUpdateTask() {
        }

        @Override
        public void run() {
            try {
                // Parameters are rebuilt on every run, so each periodic fetch sends the current
                // network type and index; here the client version comes only from PackageInfo.
                HashMap<String, Object> params = new HashMap<>();
                BentleyConfig config = Bentley.getInstance().getBentleyConfig();
                params.put("app_key", config.getAppId());
                params.put("uuid", config.getUuid());
                params.put("pin", config.getAccountId());
                PackageInfo packageInfo = AppVersion.getPackageInfo();
                params.put("client_version_name", packageInfo != null ? packageInfo.versionName : "");
                params.put("client_version_code", packageInfo != null ? String.valueOf(packageInfo.versionCode) : "");
                params.put("client_type", 1);
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("d_brand", Build.MANUFACTURER);
                params.put("d_model", Build.MODEL);
                params.put("network_type", NetworkUtils.getNetworkType());

                ResourceFacade resourceFacade = Bentley.getInstance().getResourceManager();
                ApiResponse response = resourceFacade.getIndex();
                // business_info lists each installed appId with its package version; with no index
                // or null data the key is left out.
                if (response != null && response.data != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (AppInfo entry : response.data) {
                        JSONObject object = new JSONObject();
                        object.put("h5_app_id", entry.appId);
                        object.put("package_version", entry.version);
                        jsonArray.put(object);
                    }
                    params.put("business_info", jsonArray);
                }

                if (H5Logger.enabled) {
                    H5Logger.logDebug("请求线上更新参数:" + params.toString());
                }

                new ApiRequest("h5BusinessLatest", new HashMap<String, String>(), params, new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Only a successful response updates the stored time, so after a failure
                        // the next execute still sees the older timestamp.
                        PreferenceStore.putLong(KEY_LAST_UPDATE_TIMESTAMP, System.currentTimeMillis());
                        Bentley.getInstance().getTaskExecutor().dispatch(12, response);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // The same code 12 is used for both outcomes, with the String response on
                        // success and an Exception carrying the message on error.
                        Bentley.getInstance().getTaskExecutor().dispatch(12, new Exception(errorMsg));
                    }
                }).execute();
            } catch (Throwable throwable) {
                // Catching here keeps a scheduleAtFixedRate schedule alive, since an exception
                // escaping run would cancel all later periodic runs.
                throwable.printStackTrace();
            }
        }
    }
}
