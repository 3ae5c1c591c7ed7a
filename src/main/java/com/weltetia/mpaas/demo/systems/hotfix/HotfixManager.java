package com.weltetia.mpaas.demo.systems.hotfix;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.jd.chappie.Chappie;
import com.tencent.tinker.entry.ApplicationLike;
import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.mpaas.demo.switches.PrivacyHelper;

/**
 * 热修复：应用启动时安装 Chappie（Tinker），加载已安装的补丁；用户同意隐私协议后再向网关查询补丁。
 */
public class HotfixManager {

    public static void init(Application application) {
        ConsoleConfig config = ConsoleConfig.getInstance();
        String baseUrl = config.getBaseUrl();
        Chappie chappie = Chappie.with(new ApplicationLike(application))
                .setAppKey(config.getAppKey())
                .setAppSecret(config.getAppSecret())
                // the gateway: its app id and secret come from the manifest's meta-data
                .setHost(baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl);
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            chappie.setVersionNameVersionCode(info.versionName, info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the patch request carries device fields, so it waits for the privacy agreement
        if (PrivacyHelper.isUserAgreed()) {
            Chappie.fetchPatch();
        }
    }
}
