package com.weltetia.sdk.jdcrashreport;

import android.app.Activity;
import android.content.Context;

import com.weltetia.sdk.jdcrashreport.recover.RecoverView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Settings of JdCrashReport: the crash server and its client name and secret, the fields every
 * report carries, the stack filters, the upload delay, crash recovery, ANR and native crash reports.
 */
public class JDCrashReportConfig {
    final String baseUrl;
    final String clientName;
    final String appSecret;
    final OkHttpClient client;
    Context context;
    String appId;
    String userId;
    String versionName;
    int versionCode;
    String deviceUniqueId;
    String partner;
    final List<String> filters = new ArrayList<>();
    int reportDelay;
    boolean enableRecover;
    RecoverView customRecoverView;
    RecoverInfo recoverInfo;
    List<String> recoverIgnoreExceptions = new ArrayList<>();
    boolean enableAnr;
    boolean enableNative;

    private JDCrashReportConfig(String baseUrl, String clientName, String appSecret, OkHttpClient client) {
        this.baseUrl = baseUrl;
        this.clientName = clientName;
        this.appSecret = appSecret;
        this.client = client != null ? client : new OkHttpClient();
    }

    public static class Builder {
        private final JDCrashReportConfig config;

        /** A null client uses a default OkHttpClient for the uploads. */
        public Builder(String baseUrl, String clientName, String appSecret, OkHttpClient client) {
            config = new JDCrashReportConfig(baseUrl, clientName, appSecret, client);
        }

        public Builder setContext(Context context) {
            config.context = context.getApplicationContext();
            return this;
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setVersionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            config.versionCode = versionCode;
            return this;
        }

        public Builder setDeviceUniqueId(String deviceUniqueId) {
            config.deviceUniqueId = deviceUniqueId;
            return this;
        }

        public Builder setPartner(String partner) {
            config.partner = partner;
            return this;
        }

        /** Regular expressions; the stack frames that one of them finds are kept apart in the report. */
        public Builder addFilters(String... filters) {
            config.filters.addAll(Arrays.asList(filters));
            return this;
        }

        /** Seconds between keeping a report and uploading it. */
        public Builder setReportDelay(int reportDelay) {
            config.reportDelay = reportDelay;
            return this;
        }

        public Builder enableRecover(boolean enableRecover) {
            config.enableRecover = enableRecover;
            return this;
        }

        public Builder setCustomRecoverView(RecoverView recoverView) {
            config.customRecoverView = recoverView;
            return this;
        }

        public Builder setRecoverInfo(RecoverInfo recoverInfo) {
            config.recoverInfo = recoverInfo;
            return this;
        }

        /** Class names of exceptions after which the app is not recovered. */
        public Builder setRecoverIgnoreExceptions(String[] exceptions) {
            config.recoverIgnoreExceptions = Arrays.asList(exceptions);
            return this;
        }

        public Builder setEnableAnr(boolean enableAnr) {
            config.enableAnr = enableAnr;
            return this;
        }

        public Builder setEnableNative(boolean enableNative) {
            config.enableNative = enableNative;
            return this;
        }

        public JDCrashReportConfig build() {
            return config;
        }
    }

    /** The Activity a recovery restarts, and who hears when it is up again. */
    public static class RecoverInfo {
        final Class<? extends Activity> activityClass;
        final Callback callback;

        public RecoverInfo(Class<? extends Activity> activityClass, Callback callback) {
            this.activityClass = activityClass;
            this.callback = callback;
        }

        public interface Callback {
            void onPostRecover(Activity activity);
        }
    }
}
