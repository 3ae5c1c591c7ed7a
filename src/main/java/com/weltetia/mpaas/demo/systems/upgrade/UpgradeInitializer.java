/*
 * Hands the upgrade SDK the console's base URL and app key, both read from ConsoleConfig's
 * singleton.
 */
package com.weltetia.mpaas.demo.systems.upgrade;

import android.app.Application;

import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.sdk.jdupgrade.JDUpgrade;

public class UpgradeInitializer {
    public static void init(Application application) {
        // 升级服务在控制台网关地址下，按应用的 appKey 查询最新版本
        JDUpgrade.init(application, ConsoleConfig.getInstance().getBaseUrl(), ConsoleConfig.getInstance().getAppKey());
    }
}
