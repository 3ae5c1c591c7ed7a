/*
 * Runs the offline H5 package SDK end to end against a local HTTP server that plays the gateway,
 * package store and report endpoint. The SDK holds paths, preferences, the downloader connection
 * and scheduled tasks in statics, so setUp and tearDown reset them around every test. await drives
 * the app by starting any requested download service and draining the main looper while it polls.
 * Tests cover the demo screen's init button, full and patch updates and removal once a package
 * goes offline, signature and index checks on install, and serving a page from disk to both web
 * view clients along with a usage report.
 */
package com.jd.sdk.h5.offline.lib;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.sdk.filedownloader.FileDownloader;
import com.jd.sdk.filedownloader.service.server.FileDownloadService;
import com.jd.sdk.h5.offline.lib.impl.InstallDownloadPackageProviderImpl;
import com.jd.sdk.h5.offline.lib.internal.download.util.IoUtils;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.util.FileUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.PreferenceStore;
import com.jd.sdk.h5.offline.lib.util.ThreadPools;
import com.jd.sdk.h5.offline.lib.webview.OfflineWebViewClient;
import com.jd.sdk.h5.offline.lib.webview.OfflineX5WebViewClient;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.systems.h5offline.OfflineMainActivity;
import com.weltetia.mpaas.demo.systems.h5offline.OfflinePackageActivity;
import com.weltetia.mpaas.demo.systems.h5offline.webview.WebViewActivity;
import com.weltetia.mpaas.demo.systems.h5offline.x5.X5WebViewActivity;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import localserver.H5OfflineEndpoints;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BentleyTest {

    /**
     * Pages of the demo package live under this base; MAIN_URL is its index.html.
     */
    private static final String BASE = "http://localhost:" + LocalServer.DEFAULT_PORT + "/h5offline/pages/h5demo";
    private static final String MAIN_URL = BASE + "/index.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = new File(app.getFilesDir(), "h5_offline");

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole class, since its port is fixed and every test points at it.
        server = LocalServer.start();
    }

    /** The SDK keeps its paths and preferences in statics, taken from an earlier test's app. */
    @Before
    public void setUp() throws Exception {
        // Cleared so the SDK resolves its root again under this test's app files.
        FileUtils.offlineRoot = null;
        Field preferences = PreferenceStore.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        FileDownloader.getInstance().onConnected(null);
        H5OfflineEndpoints.clear();
    }

    @After
    public void tearDown() {
        ((ThreadPoolExecutor) ThreadPools.getScheduledExecutor()).getQueue().clear();
        H5Logger.setListener(null);
        // Puts back the rates that the update test lowers.
        H5OfflineEndpoints.CONFIG.put("update_req_rate", 3600);
        H5OfflineEndpoints.CONFIG.put("limit_req_rate", 600);
    }

    private BentleyConfig config() {
        BentleyConfig.GateWaySignInfo sign = new BentleyConfig.GateWaySignInfo();
        sign.baseUrl = "http://localhost:" + LocalServer.DEFAULT_PORT + "/";
        sign.appId = "YOUR_APP_ID";
        sign.secretKey = "YOUR_SECRET_KEY";
        // Gateway signing points at the local server, so every gateway call stays on this machine.
        return BentleyConfig.newBuilder(app).setAppId("demo-app-key").setGatewaySignInfo(sign).build();
    }

    /** Waits for the condition, starting the download service when the app asks for it. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds, checking the condition before each round
        // and once more for the assertion.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // Robolectric only records service starts, so each pending download service is
                // built and started here.
                Robolectric.buildService(FileDownloadService.FileDownloadLocalService.class, service).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private byte[] demo(String version) {
        // One index.html whose text includes the version, so a served page shows which version is
        // installed.
        Map<String, String> files = Map.of("/index.html", "<html>h5demo " + version + "</html>");
        return H5OfflineEndpoints.zip(H5OfflineEndpoints.packageIndex("h5demo", version, "H5 demo", BASE, files.keySet()), files);
    }

    private boolean installed(String version) {
        // The extracted work file and the resource manager's recorded root must both agree on the
        // version.
        return new File(root, "h5demo/" + version + "/work/index.html").exists()
                && version.equals(Bentley.getInstance().getResourceManager().getPackageRoot("h5demo"));
    }

    @Test
    public void initButtonInstallsPresetPackageAndMirrorsLog() throws Exception {
        ContextUtils.init(app);
        OfflineMainActivity activity = Robolectric.buildActivity(OfflineMainActivity.class).setup().get();
        TextView log = activity.findViewById(R.id.log);
        activity.findViewById(R.id.btn_showlog).performClick();
        // The log panel is opened first so the init messages written to it can be read.
        assertEquals(View.VISIBLE, log.getVisibility());

        activity.findViewById(R.id.btn_init).performClick();
        // Init installs the preset 1.0.0 package and writes a completion message to the log.
        await(() -> installed("1.0.0") && log.getText().toString().contains("预装包加载完成"));
    }

    @Test
    public void updateInstallsFullPackageThenPatchAndRemovesOfflinePackage() throws Exception {
        // The server offers 1.0.1, so the first initialize must install it and delete the preset
        // 1.0.0 folder.
        H5OfflineEndpoints.hold(demo("1.0.1"), 1);
        // Both rates are lowered for this test only and restored in tearDown.
        H5OfflineEndpoints.CONFIG.put("update_req_rate", 3);
        H5OfflineEndpoints.CONFIG.put("limit_req_rate", 3);
        Bentley.initialize(config());
        await(() -> installed("1.0.1") && !new File(root, "h5demo/1.0.0").exists());

        // A later start: the timer follows the config the gateway sent.
        H5OfflineEndpoints.hold(demo("1.0.2"), 1);
        Bentley.initialize(config());
        await(() -> installed("1.0.2"));
        List<String> fetched = server.received("/h5offline/");
        // The last package fetch must be the 1.0.1 to 1.0.2 patch, so the second update goes by
        // patch, not a full package.
        assertTrue(fetched.get(fetched.size() - 1).endsWith("/h5demo/1.0.1-1.0.2.patch"));

        // Marking the package offline must delete its folder and empty the index.
        H5OfflineEndpoints.setOnline("h5demo", false);
        await(() -> !new File(root, "h5demo").exists()
                && Bentley.getInstance().getResourceManager().getIndex().data.isEmpty());
    }

    private File install(String appId, JSONObject index, String sign) throws Exception {
        byte[] zip = H5OfflineEndpoints.zip(index, Map.of("/index.html", "<html>" + appId + "</html>"));
        // The zip is placed where a finished download would be, then handed to the install
        // provider as if fetched.
        File download = new File(FileUtils.getOrCreateDir(appId), "download.zip");
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write(zip);
        }
        AppInfo info = new AppInfo();
        info.appId = appId;
        info.version = "1.0.0";
        // A null sign means the zip's own signature, so only the forged case fails the check.
        info.sign = sign != null ? sign : H5OfflineEndpoints.sign(zip);
        info.patch = new AppInfo.PatchInfo();
        new InstallDownloadPackageProviderImpl().loadDownloadPackage(info);
        return download;
    }

    private JSONObject index(String appId) {
        // A 1.0.0 index for the given app whose only file is /index.html under localhost:8765.
        return H5OfflineEndpoints.packageIndex(appId, "1.0.0", appId, "http://localhost:8765/" + appId, List.of("/index.html"));
    }

    @Test
    public void installChecksSignAndPackageIndex() throws Exception {
        Bentley.initialize(config());
        await(() -> installed("1.0.0"));

        // The signature covers one unrelated byte, so install must reject the zip and delete it.
        File forged = install("forged", index("forged"), H5OfflineEndpoints.sign(new byte[]{1}));
        await(() -> !forged.exists());
        assertFalse(new File(root, "forged/1.0.0").exists());

        JSONObject partial = index("partial");
        // Without its "support" entry the package is not served, as the null lookup below shows.
        partial.remove("support");
        install("partial", partial, null);
        JSONObject plain = index("plain");
        // The item's remote_url has no scheme, yet a lookup by the http URL must still hit.
        plain.put("items", JSON.parseArray("[{\"path\":\"/index.html\",\"mime_type\":\"text/html\",\"remote_url\":\"localhost:8765/plain/index.html\"}]"));
        install("plain", plain, null);
        // Installs finish in the background, so the test waits until the plain package answers.
        await(() -> Bentley.getInstance().getResourceManager().getCachedResponse("http://localhost:8765/plain/index.html") != null);
        assertNull(Bentley.getInstance().getResourceManager().getCachedResponse("http://localhost:8765/partial/index.html"));
        WebResourceResponse hit = Bentley.getInstance().getResourceManager().getCachedResponse("http://localhost:8765/plain/index.html");
        assertEquals("<html>plain</html>", IoUtils.readString(hit.getData()));
    }

    @Test
    public void packageListOpensMainUrlAndClientsServeItFromDisk() throws Exception {
        Bentley.initialize(config());
        await(() -> installed("1.0.0"));
        OfflinePackageActivity activity = Robolectric.buildActivity(OfflinePackageActivity.class,
                new Intent(app, OfflinePackageActivity.class).putExtra("client_type", 1)).setup().get();
        // The adapter is filled asynchronously; exactly one package, the preset, is listed.
        await(() -> activity.packageList.getAdapter() != null && activity.packageList.getAdapter().getCount() == 1);
        assertTrue(activity.packageList.getAdapter().getItem(0).toString().contains("AppId:h5demo"));

        // With client_type 1 the click opens WebViewActivity with the package's main URL.
        activity.packageList.performItemClick(null, 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MAIN_URL, web.getStringExtra("url"));
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof OfflineWebViewClient);
        assertEquals(MAIN_URL, shadowOf(webView).getLastLoadedUrl());
        // The other web view activity is started directly with the same URL.
        X5WebViewActivity x5 = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent(app, X5WebViewActivity.class).putExtra("url", MAIN_URL)).setup().get();
        assertEquals(MAIN_URL, ((com.tencent.smtt.sdk.WebView) x5.findViewById(R.id.x5_webview)).getUrl());

        // A null view and a query string still get the page from disk, so the lookup ignores the
        // query.
        WebResourceResponse response = new OfflineWebViewClient().shouldInterceptRequest(null, MAIN_URL + "?from=list");
        assertEquals("text/html", response.getMimeType());
        assertTrue(IoUtils.readString(response.getData()).contains("h5demo 1.0.0"));
        assertNotNull(new OfflineX5WebViewClient().shouldInterceptRequest((com.tencent.smtt.sdk.WebView) null, MAIN_URL).getData());
        // Serving from disk leads to a statistics report with report_type 2 for h5demo, sent later
        // and so polled.
        await(() -> server.received("/h5StatisticReport").stream()
                .anyMatch(body -> body.contains("\"report_type\":2") && body.contains("\"h5_app_id\":\"h5demo\"")));
    }
}
