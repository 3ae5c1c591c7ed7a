/*
 * Static entry point that holds the process-wide Application and SentryConfig and starts
 * monitoring. initialize stores a built config and then, in order: registers three lifecycle
 * observers through initLifecycle, creates the network singleton when socket hooking is on, starts
 * block detection, and creates the start-up uploader. A flag then makes later calls return at
 * once. The flags are plain static booleans with no synchronization. getSentryConfig falls back to
 * an empty default config when initialize has not run.
 */
package com.jd.sentry;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.jd.apm.sdk.core.StrategyManager;
import com.jd.sentry.lifecycle.LifecycleManager;
import com.jd.sentry.performance.activity.core.ActivityPerfMonitor;
import com.jd.sentry.performance.block.BlockDetector;
import com.jd.sentry.performance.foreground.AppForegroundMonitor;
import com.jd.sentry.performance.network.NetworkInitializer;
import com.jd.sentry.report.startup.StartUpUploader;

public class Sentry
{
    private static Application sApplication;
    private static SentryConfig sentryConfig;
    private static boolean hasInitilize;
    private static boolean hasInitLifecycle;
    private static boolean isDebug;

    /**
     * 获取 Application
     */
    public static Application getApplication() {
        return sApplication;
    }

    /**
     * 获取 SentryConfig
     */
    public static SentryConfig getSentryConfig() {
        // The fallback comes from the no-arg constructor, so all its strategies are null and every
        // isEnable check on it returns false; a later initialize still replaces it.
        if (null == sentryConfig) {
            sentryConfig = SentryConfig.getDefault();
        }
        return sentryConfig;
    }


    public static boolean hasInitilize() {
        return hasInitilize;
    }

    /**
     * 初始化 LifeCycle,监听生命周期 建议在 App的 onCreate 中执行
     * <b>该方法必须且仅能在主线程执行 <b/>
     **/
    public static void initLifecycle(Application application) {
		// Observers are registered at most once. A call off the main thread only logs and leaves
		// the flag false, so a later main-thread call can still succeed.
		if (!hasInitLifecycle) {
			if (!isMainThread()) {
				Log.e("Shooter", "Shooter生命周期回调初始化异常，请使用'Sentry.initLifecycle()'方法在Application初始化流程中调用，并保证主线程中执行。");
			}else {
				LifecycleManager.init(application);
				LifecycleManager.getInstance().addObserver(BlockDetector.getInstance());
				LifecycleManager.getInstance().addObserver(ActivityPerfMonitor.getInstance());
				LifecycleManager.getInstance().addObserver(AppForegroundMonitor.getInstance());
				hasInitLifecycle = true;
			}
		}
    }

    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 初始化
     *
     * @param appId       分配的 AppId
     */
    public static void initialize(
            Application application, String appId) {
        // Only the app id is set here, so the Builder defaults apply: debug off, socket hooking
        // on. Creating the Builder also sets sApplication before initialize runs.
        initialize(SentryConfig.newBuilder(application)
                .setAppId(appId)
                .build());
    }

    /**
     * 初始化
     */
    public static void initialize(SentryConfig config) {
        // Rejects a null config, a config with no Application, or any call after success, all
        // without logging; a rejected call leaves the earlier state untouched.
        if (null == config || hasInitilize || config.getApplication() == null) {
            return;
        }

        // This overwrites any Application set earlier through setApplication or the Builder with
        // the one from the accepted config.
        sApplication = config.getApplication();
        sentryConfig = config;

        // Lifecycle
        Sentry.initLifecycle(sApplication);

        // 网络请求拦截
        if (config.isHookSocket()) {
            // The returned instance is discarded, so creating the singleton is the whole effect of
            // this step.
            NetworkInitializer.getInstance();
        }

        // 卡顿监测
        BlockDetector.getInstance().start();

        // 启动数据通用上传
        StartUpUploader.getInstance();

        // Set only after every step above has finished. If a step throws, the flag stays false and
        // a later call runs the sequence again; initLifecycle is then skipped by its own flag.
        hasInitilize = true;
    }

    /**
     * 设置Application
     */
    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static void setIsDebug(boolean isDebug) {
        Sentry.isDebug = isDebug;
        // Keeps the package's Log switch in step with the debug flag. SentryConfig's constructor
        // calls this with the Builder's value.
        com.jd.sentry.util.Log.LOGSWITCH = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 更新 AccountId
     */
    public static void updateAccountId(String accountId) {
        StrategyManager.getInstance().updateAccountId(accountId);
    }

    /**
     * 更新 UUID
     */
    public static void updateUUID(String uuid) {
        StrategyManager.getInstance().updateUuid(uuid);
    }
}
