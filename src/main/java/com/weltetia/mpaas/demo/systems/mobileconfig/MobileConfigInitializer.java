/*
 * Initializes the JDMobileConfig singleton from an Application, taking the app id and gateway host
 * from ConsoleConfig and fixed values for the gateway app id, gateway secret, uuid and user id.
 * setFetchDataWithInit receives false.
 */
package com.weltetia.mpaas.demo.systems.mobileconfig;

import android.app.Application;

import com.weltetia.app.mall.bundle.mobileConfig.JDMobileConfig;
import com.weltetia.mpaas.demo.config.ConsoleConfig;

public class MobileConfigInitializer {
    /**
     * The user id set here can be replaced later through updateUserId, as the demo screen does
     * before each refresh.
     */
    public static void initialize(Application application) {
        JDMobileConfig.getInstance().init(
                new JDMobileConfig.Builder(application)
                        //网关接入的应用Id
                        .setAppId(ConsoleConfig.getInstance().getAppKey())
                        //网关接入的域名
                        .setGatewayHost(ConsoleConfig.getInstance().getHost())
                        .setGatewayAppId("YOUR_GATEWAY_APP_ID")
                        .setGatewaySecret("YOUR_GATEWAY_SECRET")
                        // uuid
                        .setUuid("mobileconfig-test-uuid")
                        // 增加userId
                        .setUserId("mobileconfigTest")
                        .setFetchDataWithInit(false)
        );
    }
}
