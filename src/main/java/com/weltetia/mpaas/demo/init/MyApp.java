/*
 * Application entry point that always runs the lightweight setup and runs the full SDK startup in
 * AppInitializerImpl only on privacy consent. It also times attach and create for
 * SentryTimeWatcher, and publishes itself statically in onCreate.
 */
package com.weltetia.mpaas.demo.init;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.jd.sentry.SentryTimeWatcher;
import com.weltetia.mpaas.demo.config.UIConfig;
import com.weltetia.mpaas.demo.switches.PrivacyHelper;
import com.weltetia.mpaas.demo.systems.hotfix.HotfixManager;
import com.weltetia.mpaas.demo.utils.ContextUtils;

public class MyApp extends Application {
    public static long shooterStartTime;
    private static MyApp sInstance;

    private IAppInitializer appInitializer;

    @Override
    public void attachBaseContext(Context base) {
        // Taken before anything else, even the super call, so the recorded start time covers all
        // of attachBaseContext.
        shooterStartTime = SystemClock.elapsedRealtime();
        super.attachBaseContext(base);
        ContextUtils.init(base);
        UIConfig.init(base);
        // Initialized before isUserAgreed is queried, both here and in onCreate.
        PrivacyHelper.init(this);

        // the SDKs are only initialized once the privacy check passes
        if (PrivacyHelper.isUserAgreed()) {
            AppInitializerImpl.getInstance().attachBaseContext(base);
        }
        SentryTimeWatcher.markAppAttachBaseContextData(shooterStartTime);
    }

    @Override
    public void onCreate() {
        SentryTimeWatcher.recordMethodTimeStart();
        super.onCreate();
        // Set before AppInitializerImpl.onCreate, which calls getInstance for each SDK;
        // getInstance returns null until this line runs.
        sInstance = this;
        HotfixManager.init(this);
        if (PrivacyHelper.isUserAgreed()) {
            AppInitializerImpl.getInstance().onCreate();
        }
        SentryTimeWatcher.recordMethodTimeEnd();
    }

    public static MyApp getInstance() {
        return sInstance;
    }
}
