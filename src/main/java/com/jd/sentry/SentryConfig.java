/*
 * Carries the Application, a main-process flag, the socket-hook switch and one strategy object per
 * monitored area, and its private constructor performs the set-up while building them.
 * Builder.build runs that constructor, which applies the debug flag and initializes
 * StrategyManager once from the Builder's fields. It then prepares start-up perf settings, creates
 * six strategies and registers them all with StrategyManager. getDefault instead returns an empty
 * instance. The getters create a missing strategy lazily, while the isEnable methods never do. The
 * context getters cast the results of the lazy getters to their concrete strategy classes.
 */
package com.jd.sentry;

import android.app.Application;
import android.text.TextUtils;

import com.jd.apm.sdk.core.StrategyManager;
import com.jd.apm.sdk.core.config.InitConfig;
import com.jd.sentry.performance.block.BlockContext;
import com.jd.sentry.performance.block.util.ProcessUtils;
import com.jd.sentry.performance.network.NetWorkContext;
import com.jd.sentry.performance.network.setting.DefaultRequestIdentityResolver;
import com.jd.sentry.performance.network.setting.RequestIdentityResolver;
import com.jd.sentry.performance.activity.core.ActivityPerfContext;
import com.jd.sentry.performance.startup.PerfManager;
import com.jd.sentry.performance.startup.PerfSettings;
import com.jd.sentry.strategy.ActivityStrategy;
import com.jd.sentry.strategy.AppForegroundStrategy;
import com.jd.sentry.strategy.BlockDetectStrategy;
import com.jd.sentry.strategy.NetworkStrategy;
import com.jd.sentry.strategy.SentryStrategy;
import com.jd.sentry.strategy.StartUpStrategy;
import com.jd.sentry.strategy.WebViewStrategy;

public class SentryConfig {

    private Application application;
    private boolean  isMainProcess;
    private boolean  hasInitilize = false;

    private SentryStrategy blockDetectStrategy;
    private SentryStrategy networkStrategy;
    private SentryStrategy webviewStrategy;
    private RequestIdentityResolver requestIdentityResolver;
    private SentryStrategy activityStrategy;
    private SentryStrategy appForegroundStrategy;
    private SentryStrategy startUpStrategy;

    private boolean isHookSocket;

    private SentryConfig() {

    }

    private SentryConfig(final Builder builder) {

        if (hasInitilize) {
            return;
        }

        this.application = builder.application();
        // The process check runs once at build time; isMainProcess() only returns the cached
        // result.
        this.isMainProcess = ProcessUtils.isMainProcess(application);
        this.isHookSocket = builder.isHookSocket;

        // Runs before the StrategyManager init below, so the log switch is already set when that
        // init is called.
        Sentry.setIsDebug(builder.isDebug());

        // Only the first config built while the manager reports uninitialized supplies the
        // InitConfig. A later Builder's app id, keys, hosts, partner and versions are not passed
        // on.
        if (!StrategyManager.getInstance().isInitialized()) {
            InitConfig config = new InitConfig(builder.appId);
            config.setSecretKey(builder.secretKey);
            config.setUuid(builder.uuid);
            config.setAccountId(builder.accountId);
            config.setAccountIdConfig(builder.accountIdConfig);
            config.setUuidConfig(builder.uuidConfig);
            config.setVersionName(builder.versionName);
            config.setVersionCode(builder.versionCode);
            // The SDK version is fixed in code here and cannot be set through the Builder.
            config.setSdkVersion("1.8.8.14");
            config.setGatewayOnlineHost(builder.gatewayOnlineHost);
            config.setGatewayBetaHost(builder.gatewayBetaHost);
            config.setGatewayAppId(builder.gatewayAppId);
            config.setGatewayHostHeader(builder.gatewayHostHeader);
            config.setPartner(builder.partner);
            StrategyManager.getInstance().init(application, config, builder.isDebug());
        }

        this.blockDetectStrategy = new BlockDetectStrategy();
        this.networkStrategy = new NetworkStrategy();
        this.webviewStrategy = new WebViewStrategy();
        // Apart from application and isHookSocket, this resolver is the only Builder value kept on
        // the instance. If it is null, getRequestIdentityResolver later substitutes a
        // DefaultRequestIdentityResolver.
        this.requestIdentityResolver = builder.requestIdentityResolver;
        this.activityStrategy = new ActivityStrategy();
        this.appForegroundStrategy = new AppForegroundStrategy();
        // PerfSettings.perfConfig is a shared static field, so every build overwrites it with
        // PerfManager's current config before prepare() is called.
        PerfSettings.perfConfig = PerfManager.getInstance().getConfig();
        PerfManager.getInstance().prepare();
        this.startUpStrategy = new StartUpStrategy();

        // These are the same objects that the getters and isEnable methods below read, so anything
        // StrategyManager does to them shows up through this config.
        StrategyManager.getInstance().addStrategy(blockDetectStrategy);
        StrategyManager.getInstance().addStrategy(networkStrategy);
        StrategyManager.getInstance().addStrategy(webviewStrategy);
        StrategyManager.getInstance().addStrategy(activityStrategy);
        StrategyManager.getInstance().addStrategy(startUpStrategy);
        StrategyManager.getInstance().addStrategy(appForegroundStrategy);

        hasInitilize = true;
    }

    public static SentryConfig getDefault() {

        // Skips all setup: application is null, isMainProcess is false, no strategy exists and
        // nothing is registered with StrategyManager.
        return new SentryConfig();
    }

    /**
     * Creating the Builder already sets Sentry's static Application, even if build() is never
     * called.
     */
    public static Builder newBuilder(Application application) {

        return new Builder(application);
    }

    public SentryStrategy getBlockDetectStratety() {

        // A strategy created lazily here, as in the other getters, is not registered with
        // StrategyManager, unlike the ones the constructor creates.
        if (null == blockDetectStrategy) {
            blockDetectStrategy = new BlockDetectStrategy();
        }
        return blockDetectStrategy;
    }

    public SentryStrategy getNetworkStrategy() {

        if (null == networkStrategy) {
            networkStrategy = new NetworkStrategy();
        }
        return networkStrategy;
    }

    public SentryStrategy getWebviewStrategy() {

        if (null == webviewStrategy) {
            webviewStrategy = new WebViewStrategy();
        }
        return webviewStrategy;
    }

    public RequestIdentityResolver getRequestIdentityResolver() {

        if (null == requestIdentityResolver) {
            requestIdentityResolver = new DefaultRequestIdentityResolver();
        }

        return requestIdentityResolver;
    }

    public SentryStrategy getActivityStrategy() {

        if (null == activityStrategy) {
            activityStrategy = new ActivityStrategy();
        }
        return activityStrategy;
    }

    public SentryStrategy getAppForegroudStrategy() {

        if (null == appForegroundStrategy) {
            appForegroundStrategy = new AppForegroundStrategy();
        }
        return appForegroundStrategy;
    }

    public SentryStrategy getStartUpStratety() {

        if (null == startUpStrategy) {
            startUpStrategy = new StartUpStrategy();
        }
        return startUpStrategy;
    }

    public Application getApplication() {

        return application;
    }

    public boolean isMainProcess() {

        return isMainProcess;
    }

    /**
     * Unlike the getters, the isEnable methods never create a strategy. On a getDefault instance
     * they return false until a getter has filled the field.
     */
    public boolean isEnableBlockDetect() {

        return null != blockDetectStrategy && blockDetectStrategy.isEnabled();
    }

    public boolean isHookSocket() {

        return isHookSocket;
    }

    public boolean isEnableWebViewInstrument() {

        return null != webviewStrategy && webviewStrategy.isEnabled();
    }

    public boolean isEnableNetworkInstrument() {

        return null != networkStrategy && networkStrategy.isEnabled();
    }

    public boolean isEnableStartUpTime() {

        return null != startUpStrategy && startUpStrategy.isEnabled();
    }

    public boolean isEnableActivityInstrument() {

        return  null != activityStrategy && activityStrategy.isEnabled();
    }

    public boolean isEnableAppForegroud() {

        return null != appForegroundStrategy && appForegroundStrategy.isEnabled();
    }

    public ActivityPerfContext getActivtyPerfContext() {
        // The cast holds because this field is only ever assigned an ActivityStrategy in this
        // class; the network and block context getters below rely on the same rule for their
        // fields.
        return ((ActivityStrategy) getActivityStrategy()).getContext();
    }

    public NetWorkContext getNetWorkContext() {
        return ((NetworkStrategy) getNetworkStrategy()).getContext();
    }

    public BlockContext getBlockContext() {
        return ((BlockDetectStrategy) getBlockDetectStratety()).getContext();
    }

    /**
     * Setters only store values, which the SentryConfig constructor reads. The one side effect
     * happens earlier, in the Builder constructor.
     */
    public static class Builder {

        private Application application;
        private String      appId;
        private String      uuid;
        private String      versionName;
        private String      versionCode;
        private String      accountId;
        private String      secretKey;
        private String      partner;

        private InitConfig.AccountIdConfig accountIdConfig;
        private InitConfig.UuidConfig uuidConfig;
        private String   gatewayAppId;
        private String   gatewayHostHeader;
        private String   gatewayOnlineHost;
        private String   gatewayBetaHost;

        private RequestIdentityResolver requestIdentityResolver;

        private boolean isDebug = false;
        /**
         * Socket hooking is on unless switched off; debug is off unless switched on.
         */
        private boolean isHookSocket = true;

        private BlockContext blockContext;

        private Builder(Application application) {

            // From here on Sentry.getApplication() returns this Application, even if build() is
            // never called or Sentry.initialize later rejects the config.
            Sentry.setApplication(application);
            this.application = application;
        }

        private boolean isDebug() {

            return isDebug;
        }

        public Application application() {

            return application;
        }

        public Builder setUuid(String uuid) {

            this.uuid = uuid;
            return this;
        }

        public Builder setAppId(String appId) {

            this.appId = appId;
            return this;
        }

        public Builder setVersionName(String versionName) {

            this.versionName = versionName;
            return this;
        }

        public Builder setVersionCode(String versionCode) {

            this.versionCode = versionCode;
            return this;
        }

        public Builder setAccountId(String accountId) {

            this.accountId = accountId;
            return this;
        }

        public Builder setGatewaySecretKey(String secretKey) {

            this.secretKey = secretKey;
            return this;
        }

        public Builder setIsHookSocket(boolean isHookSocket) {

            this.isHookSocket = isHookSocket;
            return this;
        }

        public Builder setIsDebug(boolean isDebug) {

            this.isDebug = isDebug;
            return this;
        }

        public Builder setRequestIdentityResolver(
                RequestIdentityResolver requestIdentityResolver) {

            this.requestIdentityResolver = requestIdentityResolver;
            return this;
        }

        public Builder setAccountIdConfig(InitConfig.AccountIdConfig accountIdConfig) {
            this.accountIdConfig = accountIdConfig;
            return this;
        }

        public Builder setUuidConfig(InitConfig.UuidConfig uuidConfig) {
            this.uuidConfig = uuidConfig;
            return this;
        }

        public Builder setGatewayAppId(String gatewayAppId) {
            // Null or empty ids are ignored, so setGatewayAppId("a") followed by
            // setGatewayAppId("") keeps "a". The online and beta host setters have no such check
            // and store null or empty values as given.
            if (!TextUtils.isEmpty(gatewayAppId)) {
                this.gatewayAppId = gatewayAppId;
            }
            return this;
        }

        public Builder setGatewayHostHeader(String gatewayHostHeader) {
            // Same rule as the app id: a null or empty header leaves the earlier value in place.
            if (!TextUtils.isEmpty(gatewayHostHeader)) {
                this.gatewayHostHeader = gatewayHostHeader;
            }
            return this;
        }

        public Builder setGatewayOnlineHost(String gatewayOnlineHost) {
            this.gatewayOnlineHost = gatewayOnlineHost;
            return this;
        }

        public Builder setGatewayBetaHost(String gatewayBetaHost) {
            this.gatewayBetaHost = gatewayBetaHost;
            return this;
        }

        public Builder setPartner(String partner) {
            this.partner = partner;
            return this;
        }

        public SentryConfig build() {

            // Every call creates a new SentryConfig and reruns the constructor setup, so building
            // twice registers a second set of six strategies with StrategyManager.
            return new SentryConfig(this);
        }
    }
}
