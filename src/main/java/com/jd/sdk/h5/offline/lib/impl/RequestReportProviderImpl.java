/*
 * Sends statistics reports about offline packages. reportMta turns an AppInfo and a success flag
 * into a small parameter map. It hands that map to whatever provider the provider manager returns
 * for the name "RequestReportProvider". execute unpacks the map and queues a ReportTask on the
 * priority executor. The task adds client and device details, posts everything as an
 * h5StatisticReport request and passes the outcome to the listener.
 */
package com.jd.sdk.h5.offline.lib.impl;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.BentleyConfig;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.internal.network.ApiCallback;
import com.jd.sdk.h5.offline.lib.internal.network.ApiRequest;
import com.jd.sdk.h5.offline.lib.provider.RequestReportProvider;
import com.jd.sdk.h5.offline.lib.util.AppVersion;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.NetworkUtils;
import com.jd.sdk.h5.offline.lib.util.ThreadPools;

import java.util.HashMap;

/**
 * 负责离线包上报功能
 */
public class RequestReportProviderImpl implements RequestReportProvider {
    public RequestReportProviderImpl() {
    }

    /**
     * @param appInfo 资源信息
     * @param success 为 true 时 reportType 为 1，否则为 2
     */
    public static void reportMta(AppInfo appInfo, boolean success) {
        // The four keys set here are exactly the ones execute reads back, so renaming a key on
        // either side breaks the report.
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", appInfo.appId);
        params.put("version", appInfo.version);
        params.put("publishType", appInfo.publishType);
        params.put("reportType", success ? 1 : 2);

        // The provider is looked up by name, so whatever implementation is registered under
        // "RequestReportProvider" receives the map; this listener only logs, and only when
        // H5Logger.enabled is set.
        RequestReportProvider provider = (RequestReportProvider) Bentley.getInstance().getProviderManager()
                .locate("RequestReportProvider");
        provider.execute(params, new RequestReportProvider.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                if (H5Logger.enabled) {
                    H5Logger.logDebug("统计数据上报结果：" + response);
                }
            }

            @Override
            public void onFailure(String error) {
                if (H5Logger.enabled) {
                    H5Logger.logError("统计数据上报结果异常：" + error);
                }
            }
        });
    }

    @Override
    public void execute(HashMap<String, Object> params, ResponseListener listener) {
        // All four keys must be present: a missing appId or version makes toString throw, and
        // publishType and reportType must be Integer values or the casts throw, all on the
        // caller's thread before any task is queued.
        String appId = params.get("appId").toString();
        String version = params.get("version").toString();
        int publishType = (int) params.get("publishType");
        int reportType = (int) params.get("reportType");
        // execute returns right after submitting, and the listener is called later from the
        // background task.
        ThreadPools.getPriorityExecutor().submit(
                new ReportTask(appId, version, reportType, publishType, listener)
        );
    }

    /**
     * Carries one report's values from execute to a background thread; the constructor sets its
     * public fields once.
     */
    public static class ReportTask implements Runnable {
        public int reportType;
        public int publishType;
        public String appId;
        public String version;
        public ResponseListener listener;

        public ReportTask(String appId, String version, int reportType, int publishType, ResponseListener listener) {
            this.appId = appId;
            this.version = version;
            this.reportType = reportType;
            this.publishType = publishType;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                HashMap<String, Object> params = new HashMap<>();
                BentleyConfig config = Bentley.getInstance().getBentleyConfig();
                params.put("app_key", config.getAppId());
                params.put("uuid", config.getUuid());
                params.put("pin", config.getAccountId());
                PackageInfo packageInfo = AppVersion.getPackageInfo();
                // Config values take priority over the installed package's. With an empty config
                // version name and a PackageInfo versionName of "2.1", "2.1" is sent; with no
                // PackageInfo, an empty string is sent. The version code follows the same order.
                params.put("client_version_name", !TextUtils.isEmpty(config.getVersionName()) ? config.getVersionName() : packageInfo != null ? packageInfo.versionName : "");
                params.put("client_version_code", !TextUtils.isEmpty(config.getVersionCode()) ? config.getVersionCode() : packageInfo != null ? String.valueOf(packageInfo.versionCode) : "");
                params.put("client_type", 1);
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("d_brand", Build.MANUFACTURER);
                params.put("d_model", Build.MODEL);
                params.put("network_type", NetworkUtils.getNetworkType());
                params.put("h5_app_id", appId);
                params.put("package_version", version);
                params.put("publish_type", publishType);
                params.put("report_type", reportType);

                // 统计数据上报
                new ApiRequest("h5StatisticReport", new HashMap<String, String>(), params, new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Both callbacks accept a null listener, and the result is then dropped.
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (listener != null) {
                            listener.onFailure(errorMsg);
                        }
                    }
                }).execute();
            } catch (Throwable throwable) {
                // Any exception while building or sending the request is printed and swallowed, so
                // the listener then gets neither callback.
                throwable.printStackTrace();
            }
        }
    }
}
