/*
 * Configures and starts the crash reporter from a Context. It takes the backend URL and app key
 * from ConsoleConfig and turns on ANR and native capture. Recovery uses CrashRecoverView and
 * targets MainActivity. After init it registers a callback that returns two fixed extra fields. An
 * Exception from either step is logged instead of rethrown.
 */
package com.weltetia.mpaas.demo.systems.hawkeye;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weltetia.mpaas.demo.MainActivity;
import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.sdk.jdcrashreport.CrashHandleCallback;
import com.weltetia.sdk.jdcrashreport.JDCrashReportConfig;
import com.weltetia.sdk.jdcrashreport.JdCrashReport;

import java.util.LinkedHashMap;

public class CrashReportInitializer {

    /**
     * Evaluated once, when the class is first initialized, so ConsoleConfig must already hold the
     * app key by then. Later changes to the config are not picked up.
     */
    public static final String appId = ConsoleConfig.getInstance().getAppKey();

    public static void initCrashReport(Context context) {
        try {
            // In addFilters, the first pattern uses a negative lookahead so that one sub-package
            // under its first alternative does not match. The second pattern matches both prefixes
            // with no exclusion.
            JdCrashReport.init(new JDCrashReportConfig.Builder(
                    ConsoleConfig.getInstance().getBaseUrl(),
                    "yingyan",
                    "YOUR_APP_SECRET",
                    null)
                    .setContext(context)
                    .setAppId(appId)
                    .setUserId("usera")
                    .setVersionName("1.0.0")
                    .setVersionCode(10)
                    .setDeviceUniqueId("uuid")
                    .setPartner("partner")
                    .addFilters("com.(jingdong.(?!aura.core)|jd.)\\S+", "com.(jingdong|jd)\\S+")
                    .setReportDelay(60)
                    .enableRecover(true)
                    .setCustomRecoverView(new CrashRecoverView())
                    .setRecoverInfo(new JDCrashReportConfig.RecoverInfo(MainActivity.class, new JDCrashReportConfig.RecoverInfo.Callback() {
                        @Override
                        public void onPostRecover(Activity activity) {
                            Log.e("onPostRecover", activity.getLocalClassName());
                        }
                    }))
                    .setRecoverIgnoreExceptions(new String[]{"java.lang.xxxxException"})
                    .setEnableAnr(true)
                    .setEnableNative(true)
                    .build(),
                    true);
            JdCrashReport.setCrashHandleCallback(new CrashHandleCallback() {
                @Override
                public LinkedHashMap<String, String> appendExtraData(String exceptionType, String stackInfo) {
                    // Insertion order keeps data1 ahead of data2. The exceptionType and stackInfo
                    // arguments never change the result.
                    LinkedHashMap<String, String> map = new LinkedHashMap<>(16);
                    map.put("data1", "1234");
                    map.put("data2", "5678");
                    return map;
                }
            });
        } catch (Exception exp) {
            // Only Exception is caught here, so an Error thrown during setup still propagates.
            Log.e("JDCrashReport", "Init JdCrashReport failed", exp);
        }
    }


}
