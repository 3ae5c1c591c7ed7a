/*
 * Starts the app's SDKs and services in one fixed order: the web container with two registered
 * providers, the router, the five system initializers, the core SdkInitializer, image config and
 * sharing. MyApp reaches it through a lazily created process-wide singleton, and calls it only
 * once the user has agreed to the privacy terms.
 */
package com.weltetia.mpaas.demo.init;

import android.content.Context;

import com.jd.android.webview.WebSdk;
import com.jd.android.webview.provider.IImageLoaderProvider;
import com.jd.android.webview.provider.IWebViewProvider;
import com.weltetia.SdkInitializer;
import com.weltetia.amon.router.JDRouter;
import com.weltetia.common.utils.ShareUtil;
import com.weltetia.common.widget.image.ImageConfig;
import com.weltetia.mpaas.demo.modules.h5container.provider.H5ImageLoaderProvider;
import com.weltetia.mpaas.demo.modules.h5container.provider.H5WebViewProvider;
import com.weltetia.mpaas.demo.systems.hawkeye.CrashReportInitializer;
import com.weltetia.mpaas.demo.systems.jdreact.JDReactInitializer;
import com.weltetia.mpaas.demo.systems.mobileconfig.MobileConfigInitializer;
import com.weltetia.mpaas.demo.systems.shooter.SentryInitializer;
import com.weltetia.mpaas.demo.systems.upgrade.UpgradeInitializer;

public class AppInitializerImpl implements IAppInitializer {

    private static AppInitializerImpl sInstance;

    /**
     * Synchronized so that concurrent first calls still create one instance; every later call
     * returns that same object.
     */
    public static synchronized AppInitializerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new AppInitializerImpl();
        }
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate() {
        // Every call here reads MyApp.getInstance(), which is null until MyApp.onCreate assigns
        // it, so this method must run after that assignment.
        WebSdk.init(MyApp.getInstance(), true);
        // Binds each web provider interface to an implementation class, which is handed over as a
        // class rather than an instance.
        WebSdk.register(IWebViewProvider.class, H5WebViewProvider.class);
        WebSdk.register(IImageLoaderProvider.class, H5ImageLoaderProvider.class);
        JDRouter.init(MyApp.getInstance());
        CrashReportInitializer.initCrashReport(MyApp.getInstance());
        UpgradeInitializer.init(MyApp.getInstance());
        MobileConfigInitializer.initialize(MyApp.getInstance());
        SentryInitializer.initSentry(MyApp.getInstance());
        JDReactInitializer.init(MyApp.getInstance());
        SdkInitializer.init(SdkInitializer.newBuilder(MyApp.getInstance()).build());
        ImageConfig.getInstance().setType(1);

        // Share channels are configured only here, so any sharing elsewhere depends on this method
        // having run.
        ShareUtil.init(MyApp.getInstance(), ShareUtil.Config.create()
                .setWeixinAppId("WEIXIN_APP_ID")
                .setQqAppId("QQ_APP_ID")
                .setWeiboAppId("WEIBO_APP_ID"));
    }

}
