/*
 * Wires Tinker hot-patching into the app and exposes a chained configuration API over one static
 * instance. with() stores the ApplicationLike and context, then installs a crash handler and
 * Tinker once, using Chappie's reporters and result service; installed records whether that
 * worked. Setters write into static config held by AppConfig and ServerRequest and return the same
 * instance, so they belong before init(). init() checks that config, falling back to manifest
 * meta-data, then on a background thread in the main process reports the loaded patch version,
 * resends stored failed events and asks the server for a patch. A local install sets a preference
 * flag that blocks server fetches until cleanPatch() wipes the stored preferences.
 */
package com.jd.chappie;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.jd.chappie.config.AppConfig;
import com.jd.chappie.config.app.AppUtils;
import com.jd.chappie.core.EventReporter;
import com.jd.chappie.core.PatchProcess;
import com.jd.chappie.delay.MainThreadPoster;
import com.jd.chappie.server.EventUploader;
import com.jd.chappie.server.PatchCallbacks;
import com.jd.chappie.server.PatchListenerImpl;
import com.jd.chappie.server.RequestPatch;
import com.jd.chappie.server.ServerRequest;
import com.jd.chappie.storage.PreferencesHelper;
import com.jd.chappie.tinker.crash.CrashHandler;
import com.jd.chappie.tinker.report.TinkerLoadReporter;
import com.jd.chappie.tinker.report.TinkerPatchReporter;
import com.jd.chappie.tinker.report.TinkerUpgradeReporter;
import com.jd.chappie.tinker.service.ChappieResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Chappie入口类, 配置方法可链式调用
 */
public class Chappie {

    /**
     * Created eagerly and never replaced; every setter returns it, so chained calls all act on
     * this one object and on the static config.
     */
    private static Chappie instance = new Chappie();
    /**
     * True only after TinkerInstaller.install returned without throwing; init() refuses to run
     * until then, and with() keeps retrying the install while it stays false.
     */
    private static volatile boolean installed = false;
    /**
     * Volatile so a listener set on one thread is seen by the background and poster threads that
     * read it through getEventListener().
     */
    private volatile EventListener eventListener;
    private ApplicationLike applicationLike;
    private ExecutorService executor;
    /**
     * Created lazily by fetchFromServer and reused for later fetches.
     */
    private PatchCallbacks patchClient;
    /**
     * Set from TinkerInstaller.install; it stays null if install never succeeded, which makes
     * isTinkerEnabled false and turns off local installs and init.
     */
    private Tinker tinker;

    private Chappie() {
        // empty here
    }

    /**
     * 初始化一次，应用级别的全局Context即可
     */
    public static Chappie with(ApplicationLike applicationLike) {
        // A null argument leaves all state untouched and returns the existing instance.
        if (applicationLike == null) {
            return instance;
        }
        Context context = applicationLike.getApplication();
        if (context != null) {
            Context globalContext = context.getApplicationContext();
            // The application-wide context is preferred for this static field; the given context
            // is used when that lookup returns null.
            PatchProcess.context = globalContext != null ? globalContext : context;
        }
        // Stored before the install because getApplicationLike(), used just below, throws while
        // this is null; each call replaces it, even after install.
        Chappie.instance.applicationLike = applicationLike;
        if (!installed) {
            try {
                // Replaces whatever default uncaught-exception handler was set; this runs on every
                // install attempt, not only the first successful one.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
                UpgradePatchRetry.getInstance(Chappie.getApplicationLike().getApplication()).setRetryEnable(true);

                Context applicationContext = PatchProcess.context;
                // Without a context nothing is installed and installed stays false, so a later
                // with() call tries again.
                if (applicationContext != null) {
                    UpgradePatch upgradePatchProcessor = new UpgradePatch();
                    TinkerLoadReporter loadReporter = new TinkerLoadReporter(applicationContext);
                    TinkerPatchReporter patchReporter = new TinkerPatchReporter(applicationContext);
                    TinkerUpgradeReporter upgradeReporter = new TinkerUpgradeReporter(applicationContext);

                    Chappie.instance.tinker = TinkerInstaller.install(Chappie.getApplicationLike(),
                            loadReporter, patchReporter, upgradeReporter, ChappieResultService.class, upgradePatchProcessor);

                    // Set only after install returns; any throw above resets it to false in the
                    // catch.
                    installed = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                installed = false;
            }
        }
        return Chappie.instance;
    }

    public static Chappie getInstance() {
        return instance;
    }

    /**
     * Does nothing when Tinker is missing or disabled; otherwise the localPatch flag is written
     * before the install is tried.
     */
    public static void installPatchFromLocal(final String patchFilePath) {
        if (instance == null || !instance.isTinkerEnabled()) {
            return;
        }
        // just mark localPatch
        PreferencesHelper.getPatchPreferences().edit().putBoolean("localPatch", true).commit();
        // try installing patch
        try {
            // Errors are only printed; the localPatch flag written above stays set even then, so
            // fetchFromServer keeps skipping the server until cleanPatch clears patch preferences.
            TinkerInstaller.onReceiveUpgradePatch(PatchProcess.context, patchFilePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no patch is loaded or the patch key is empty, otherwise the version stored
     * under that key, or 0 if none was saved; init reports only values above 0.
     */
    public static int getPatchVersion() {
        if (!Chappie.isPatchLoadSuccess()) {
            return -1;
        }
        String patchKey = AppConfig.getPatchKey();
        if (TextUtils.isEmpty(patchKey)) {
            return -1;
        }
        return PreferencesHelper.getVersionPreferences().getInt(patchKey, 0);
    }

    private boolean isTinkerEnabled() {
        return this.tinker != null && this.tinker.isTinkerEnabled();
    }

    /**
     * 主动从服务端请求补丁
     */
    public static void fetchPatch() {
        // Runs all of init()'s checks; a fetch happens only if every check passes and the code
        // runs in the main process.
        instance.init();
    }

    /**
     * 请求服务端补丁，本地补丁已生效时直接返回
     */
    static void fetchFromServer() {
        Chappie chappie = Chappie.instance;
        // Created once and reused for every later fetch.
        if (chappie.patchClient == null) {
            chappie.patchClient = new PatchCallbacks();
        }
        PatchCallbacks client = Chappie.instance.patchClient;
        // Set by installPatchFromLocal and removed only when cleanPatch wipes patch preferences,
        // so a local patch blocks every server request until then.
        if (PreferencesHelper.getPatchPreferences().getBoolean("localPatch", false)) {
            TinkerLog.w("Chappie.ServerClient", "local patch works, just return");
            return;
        }
        new RequestPatch().requestPatch(new PatchListenerImpl(client));
    }

    /**
     * Throws instead of returning null, so callers such as init() fail fast if with() was never
     * given a non-null argument.
     */
    public static ApplicationLike getApplicationLike() {
        if (instance.applicationLike == null) {
            throw new IllegalStateException("please call Chappie.with() first");
        }
        return instance.applicationLike;
    }

    /**
     * Clears AppConfig state and all three preference stores, which also drops localPatch and the
     * reported and failed-event markers; apply() writes asynchronously, file cleanup runs on a new
     * thread, and any error is swallowed so the call never throws.
     */
    public static void cleanPatch() {
        try {
            AppConfig.clearState();
            SharedPreferences globalSP = PreferencesHelper.getGlobalPreferences();
            if (globalSP != null) {
                globalSP.edit().clear().apply();
            }

            SharedPreferences patchSP = PreferencesHelper.getPatchPreferences();
            if (patchSP != null) {
                patchSP.edit().clear().apply();
            }

            SharedPreferences versionSp = PreferencesHelper.getVersionPreferences();
            if (versionSp != null) {
                versionSp.edit().clear().apply();
            }

            new Thread(new AppConfig.CleanPatchRunnable()).start();
        } catch (Throwable ignored) {
        }
    }

    public static boolean isPatchLoadSuccess() {
        try {
            // Any error, such as applicationLike still being null, yields false, which makes
            // getPatchVersion return -1.
            return TinkerApplicationHelper.isTinkerLoadSuccess(instance.applicationLike);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 检查配置后，在后台上报补丁事件并请求补丁
     */
    public void init() {
        // Checks run in this order and the first failure logs and returns, so init can be called
        // again once the config is complete.
        if (!installed) {
            TinkerLog.e("Tinker.Chappie", "tinker install false, return");
            return;
        }
        if (getApplicationLike() == null) {
            TinkerLog.w("Tinker.Chappie", "appLike is null, please call Chappie.with() first!");
            return;
        }
        if (!instance.isTinkerEnabled()) {
            return;
        }

        // 检查 appKey/appSecret
        if (TextUtils.isEmpty(AppConfig.appKey)) {
            TinkerLog.e("Tinker.Chappie", "appKey is null, please call Chappie.setAppKey()");
            return;
        }
        if (TextUtils.isEmpty(AppConfig.secret)) {
            TinkerLog.e("Tinker.Chappie", "appSecret is null, please call Chappie.setAppSecret()");
            return;
        }
        // The gateway app id is required even with a custom GatewayRequester; a manifest value
        // found here is stored through setGateWayKey, so later calls skip this lookup.
        if (TextUtils.isEmpty(ServerRequest.getAppId())) {
            // read configs from Manifest
            String mfGateWayKey = AppUtils.readMetaData(PatchProcess.context, "hotfix_gateway_appid");
            if (TextUtils.isEmpty(mfGateWayKey)) {
                TinkerLog.e("Tinker.Chappie", "gateWayKey is null, please call Chappie.setGateWayKey() or write in AndroidManifest.xml meta with hotfix_gateway_appid");
                return;
            }
            instance.setGateWayKey(mfGateWayKey);
        }

        // A host and a signing secret are needed only when no custom GatewayRequester is set.
        if (!AppConfig.hasGatewayRequester() && TextUtils.isEmpty(ServerRequest.getServerHost())) {
            // read configs from Manifest
            String mfGateWayHost = AppUtils.readMetaData(PatchProcess.context, "gateway_host");
            if (TextUtils.isEmpty(mfGateWayHost)) {
                TinkerLog.e("Tinker.Chappie", "Please set the host (call Chappie.setHost() or write in AndroidManifest.xml meta with gateway_host) or custom gatewayRequester!");
                return;
            }
            instance.setHost(mfGateWayHost);
        }

        if (!AppConfig.hasGatewayRequester() && TextUtils.isEmpty(ServerRequest.getSignKey())) {
            // read configs from Manifest
            String mfGatewaySecret = AppUtils.readMetaData(PatchProcess.context, "hotfix_gateway_secretkey");
            if (TextUtils.isEmpty(mfGatewaySecret)) {
                TinkerLog.e("Tinker.Chappie", "Please set the gatewaySecret (call Chappie.setGateWaySecret() or write in AndroidManifest.xml meta with hotfix_gateway_secretkey) or custom gatewayRequester!");
                return;
            }
            instance.setGateWaySecret(mfGatewaySecret);
        }

        // A null partner never matches; for example, setAppChannel("beta") together with
        // addIgnoreAppChannel("beta") stops init here.
        boolean inIgnoreChannel = ServerRequest.getPartner() != null
                && AppConfig.ignoredChannels != null
                && AppConfig.ignoredChannels.contains(ServerRequest.getPartner());
        if (inIgnoreChannel) {
            TinkerLog.w("Tinker.Chappie", String.format("current channel %s is ignored, just return", ServerRequest.getPartner()));
            return;
        }

        // Other processes stop here; the patch process passes, but the background task below does
        // work only in the main process.
        if (!ShareTinkerInternals.isInMainProcess(PatchProcess.context) &&
                !ShareTinkerInternals.isInPatchProcess(PatchProcess.context)) {
            TinkerLog.w("Tinker.Chappie", "chappie only works in Main or Patch process");
            return;
        }

        // Reporting and fetching run off the calling thread, on the shared cached pool.
        getExecutor().submit(new Runnable() {

            @Override
            public final void run() {
                // In the main process the installed report and the resends are started first, then
                // the server fetch, which itself returns early after a local patch.
                if (ShareTinkerInternals.isInMainProcess(PatchProcess.context)) {
                    // report installed patch
                    int patchVersion = Chappie.getPatchVersion();
                    TinkerLog.d("Chappie.EventReporter", "reportIfSuccess version:" + patchVersion);
                    // Version -1 (nothing loaded) or 0 (nothing stored) skips the report.
                    if (patchVersion > 0) {
                        SharedPreferences installedSP = PreferencesHelper.getPatchPreferences();
                        // One flag per version, e.g. patch_installed_reported_5, so each version
                        // is reported once; the callback gets the preferences and version so it
                        // can record the upload.
                        boolean reported = installedSP.getBoolean("patch_installed_reported_" + patchVersion, false);
                        TinkerLog.d("Chappie.EventReporter",
                                "reportIfSuccess is upload installed version(" + patchVersion + ")?:" + reported);
                        if (!reported) {
                            new EventUploader("installed", patchVersion)
                                    .reportEvents(new EventReporter.InstalledReportCallback(installedSP, patchVersion));
                        }
                    }
                    // report failed events again
                    SharedPreferences patchSP = PreferencesHelper.getPatchPreferences();
                    try {
                        // Walks a snapshot of key names taken before any upload starts.
                        String[] keys = patchSP.getAll().keySet().toArray(new String[0]);
                        if (keys != null && keys.length > 0) {
                            for (String key : keys) {
                                if (key.startsWith("patch_failed_events_")) {
                                    // The per-key try means a key with a non-numeric suffix, such
                                    // as patch_failed_events_x, is skipped without stopping the
                                    // others.
                                    try {
                                        // version follows the 20 chars long prefix
                                        int version = Integer.parseInt(key.substring(20));
                                        // The value is a comma-separated event list, e.g. "a,b"
                                        // becomes two events sent together under the key's
                                        // version; the callback gets the key and the original
                                        // string.
                                        String events = patchSP.getString(key, "");
                                        if (!TextUtils.isEmpty(events)) {
                                            String[] eventArray = events.split(",");
                                            new EventUploader(eventArray, version)
                                                    .reportEvents(new EventReporter.FailedEventsReportCallback(patchSP, key, events));
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    // fetch
                    Chappie.fetchFromServer();
                }
            }
        });
    }

    /**
     * Creates one cached pool on first call and hands back the same pool afterwards.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * @param channel 设置渠道号
     */
    public Chappie setAppChannel(final String channel) {
        // Stored in ServerRequest, where init compares it with the ignored channels.
        ServerRequest.setPartner(channel);
        return instance;
    }

    /**
     * The set is created on first use; adding the same channel twice has no further effect.
     */
    public Chappie addIgnoreAppChannel(final String channel) {
        if (AppConfig.ignoredChannels == null) {
            AppConfig.ignoredChannels = new HashSet<>();
        }
        AppConfig.ignoredChannels.add(channel);
        return instance;
    }

    /**
     * @param userId 设置userId
     */
    public Chappie setUserId(final String userId) {
        AppConfig.userId = userId;
        return instance;
    }

    public Chappie setUuid(final String uuid) {
        AppConfig.uuid = uuid;
        return instance;
    }

    /**
     * Only false has an effect, clearing Tinker's logger; true leaves the current logger as it is.
     */
    public Chappie setPrintLog(boolean printLog) {
        if (!printLog) {
            TinkerLog.setTinkerLogImp(null);
        }
        return instance;
    }

    public Chappie setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
        Log.d("Tinker.Chappie", "setEventListener: " + eventListener);
        // Runs after the field is set, so tasks that MainThreadPoster runs now can read the new
        // listener.
        MainThreadPoster.getInstance().runTasks();
        return instance;
    }

    public EventListener getEventListener() {
        return this.eventListener;
    }

    /**
     * 设置appKey
     */
    public Chappie setAppKey(String appKey) {
        // Null or empty throws IllegalArgumentException; init also refuses to run while appKey is
        // empty.
        if (!TextUtils.isEmpty(appKey)) {
            AppConfig.appKey = appKey;
        } else {
            throw new IllegalArgumentException("illegal appKey");
        }
        return instance;
    }

    /**
     * 设置appSecret
     */
    public Chappie setAppSecret(String appSecret) {
        if (!TextUtils.isEmpty(appSecret)) {
            AppConfig.secret = appSecret;
        } else {
            throw new IllegalArgumentException("illegal appSecret");
        }
        return instance;
    }

    /**
     * 设置自己的GatewayRequester
     */
    public Chappie setGatewayRequester(GatewayRequester gatewayRequester) {
        // When non-null, init no longer needs a host or a gateway secret.
        AppConfig.gatewayRequester = gatewayRequester;
        return instance;
    }

    /**
     * Becomes ServerRequest's app id, which init requires.
     */
    public Chappie setGateWayKey(String gateWayKey) {
        ServerRequest.setAppId(gateWayKey);
        return instance;
    }

    public Chappie setGateWaySecret(String gateWaySecret) {
        ServerRequest.setSignKey(gateWaySecret);
        return instance;
    }

    public Chappie setHost(String host) {
        ServerRequest.setServerHost(host);
        return instance;
    }

    public Chappie setHostIp(String hostIp) {
        ServerRequest.setProxyHost(hostIp);
        return instance;
    }

    public Chappie setFileLoadHost(String fileLoadHost) {
        if (!TextUtils.isEmpty(fileLoadHost)) {
            Uri uri = Uri.parse(fileLoadHost);
            if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                throw new IllegalArgumentException("format error, fileLoadHost is not a Uri like scheme://host");
            }
        }
        AppConfig.fileLoadHost = fileLoadHost;
        return instance;
    }

    public Chappie setReportErrCodeAPI(String reportErrCodeApi) {
        AppConfig.errCodeEndpoint = reportErrCodeApi;
        return instance;
    }

    public Chappie setReportStatisticsAPI(String reportStatisticsApi) {
        AppConfig.statsEndpoint = reportStatisticsApi;
        return instance;
    }

    public Chappie setRequsetPatchAPI(String requestPatchApi) {
        AppConfig.packagesEndpoint = requestPatchApi;
        return instance;
    }

    /**
     * An empty name throws; otherwise the pair goes to AppUtils.setVersionOverride.
     */
    public Chappie setVersionNameVersionCode(String versionName, int versionCode) {
        if (TextUtils.isEmpty(versionName)) {
            throw new IllegalArgumentException("illegal versionName");
        }
        AppUtils.setVersionOverride(versionName, versionCode);
        return instance;
    }

    public interface RollbackCallBack {

        void onPatchRollback();
    }

    public interface ResultCallBack {

        void onPatchResult(final PatchResult result);
    }
}
