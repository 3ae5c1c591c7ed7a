package com.weltetia.mpaas.demo.systems.shooter;

import android.app.Application;

import com.jd.sentry.Sentry;
import com.jd.sentry.SentryConfig;
import com.weltetia.mpaas.demo.config.ConsoleConfig;

/**
 * Starts the performance monitor (Shooter) with the console's gateway settings.
 */
public class SentryInitializer {

    public static void initSentry(Application application) {
        ConsoleConfig console = ConsoleConfig.getInstance();
        Sentry.initialize(SentryConfig.newBuilder(application)
                .setAppId(console.getAppKey())
                .setGatewayAppId(console.getAppKey())
                .setGatewaySecretKey(console.getAppSecret())
                .setGatewayOnlineHost(console.getHost())
                .setGatewayBetaHost(console.getHost())
                .setVersionName("1.0.0")
                .setVersionCode("10")
                .setUuid("uuid")
                .setAccountId("usera")
                .setPartner("partner")
                .setIsDebug(true)
                // The socket hooks would replace the JVM-wide HTTPS socket factory; the metrics of
                // OkHttp, URLConnection and WebView work without them.
                .setIsHookSocket(false)
                .build());
    }
}
