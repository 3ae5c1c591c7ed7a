/*
 * Exercises the app's hotfix setup over a real Tinker install inside Robolectric: a server-driven
 * patch check, a local patch install, and the Room report database. LocalServer serves the patch
 * package and files that ConfigHotfixEndpoints fills and records posted stats bodies, which
 * received() and last() read. Each test reinstalls Tinker with the current application and
 * attaches RecordingListener, which appends events as short strings. Because patch work runs on
 * other threads, waitFor polls the event list while idling the main looper, and restart() stands
 * for the next process start by calling Chappie.with until the load state matches.
 */
package com.weltetia.mpaas.demo.systems.hotfix;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jd.chappie.Chappie;
import com.jd.chappie.EventListener;
import com.jd.chappie.report.db.DB;
import com.jd.chappie.tinker.report.TinkerLoadReporter;
import com.jd.chappie.tinker.report.TinkerPatchReporter;
import com.jd.chappie.tinker.report.TinkerUpgradeReporter;
import com.jd.chappie.tinker.service.ChappieResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.weltetia.mpaas.demo.switches.PrivacyHelper;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.ConfigHotfixEndpoints;
import localserver.LocalServer;

import static com.jd.lib.unification.AlbumTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotfixManagerTest {

    /**
     * Synchronized because listener callbacks arrive on patch threads while the test thread reads
     * and clears the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; received() and last() call start() again to reach the
        // server's recorded requests.
        LocalServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        // Chappie installs Tinker once a process: tests of this JVM hand each one's application to it
        installTinker(new ApplicationLike(app));
        // The listener writes into this test instance's own list, so each test begins with no
        // events.
        Chappie.getInstance().setEventListener(new RecordingListener());
    }

    @Test
    public void patchCheckAppliesTheServersPatchAndReportsEvents() throws Exception {
        byte[] patch = "patch three".getBytes();
        // The patch is arbitrary bytes; the package JSON gives its URL and its MD5, from md5()
        // below, so the download check matches.
        ConfigHotfixEndpoints.putFile("p3.apk", patch);
        ConfigHotfixEndpoints.setPatchPackage("{\"type\":\"androidHotfix\",\"dataVersion\":7,\"modules\":[{\"version\":3,"
                + "\"url\":\"http://localhost:8765/hotfix/files/p3.apk\",\"md5\":\"" + md5(patch) + "\"}]}");
        // A failure event stored beforehand under patch version 2; the stats post checked below
        // must carry both that version and the event.
        app.getSharedPreferences("chappie_patch", 0).edit().putString("patch_failed_events_2", "downloadFailed").commit();
        // a start after the privacy agreement: HotfixManager starts the check
        boolean agreed = setUserAgreed(true);
        try {
            HotfixManager.init(app);
        } finally {
            setUserAgreed(agreed);
        }
        // Installing does not load the patch in this start, so the version stays -1 until restart.
        assertEquals(-1, Chappie.getPatchVersion());
        waitFor("installSuccess");
        // The exact sequence: a check that found version 3, download, then install, with no load
        // event in this start.
        assertEquals(Arrays.asList("check true 3", "download", "downloaded", "installStart", "installSuccess"), events);
        assertTrue(last("/avatarHotfixStat").contains("\"patchVersion\":2"));
        assertTrue(last("/avatarHotfixStat").contains("downloadFailed"));
        File raw = new File(app.getCacheDir(), "chappie_patch_3.apk");
        // the patch thread deletes the raw patch file just after it posts the install event
        await(() -> !raw.exists());
        assertFalse(raw.exists());

        // the next start loads the patch and reports it installed, once
        assertTrue(restart(true));
        assertEquals(3, Chappie.getPatchVersion());
        int stats = received("/avatarHotfixStat");
        events.clear();
        // Already on version 3, so each check reports "check false 3"; the first one posts the
        // installed stat.
        Chappie.fetchPatch();
        waitFor("check false 3");
        assertTrue(last("/avatarHotfixStat").contains("installed"));
        assertEquals(stats + 1, received("/avatarHotfixStat"));
        events.clear();
        Chappie.fetchPatch();
        waitFor("check false 3");
        // The second check adds no stats post, so the installed report goes out once.
        assertEquals(stats + 1, received("/avatarHotfixStat"));

        // an empty answer clears the patch from the next start on
        ConfigHotfixEndpoints.setPatchPackage("{\"type\":\"androidHotfix\",\"dataVersion\":8,\"modules\":[]}");
        events.clear();
        Chappie.fetchPatch();
        // An empty modules list is reported as no patch with version -1.
        waitFor("check false -1");
        // restart(false) waits until the patch no longer loads, then returns the load state.
        assertFalse(restart(false));
        assertEquals(-1, Chappie.getPatchVersion());
    }

    @Test
    public void localPatchIsInstalledLoadedAndCleaned() throws Exception {
        // With no package on the server, the event list holds only the local install's events, as
        // the exact-list check shows.
        ConfigHotfixEndpoints.setPatchPackage(null);
        HotfixManager.init(app);
        File patch = new File(app.getCacheDir(), "local.apk");
        Files.write(patch.toPath(), "local patch".getBytes());
        Chappie.installPatchFromLocal(patch.getPath());
        waitFor("installSuccess");
        assertEquals(Arrays.asList("installStart", "installSuccess"), events);
        // The local source file is gone once the install succeeds.
        assertFalse(patch.exists());

        events.clear();
        // A path to a missing file must end in installError rather than an exception in the
        // caller.
        Chappie.installPatchFromLocal(new File(app.getCacheDir(), "missing.apk").getPath());
        waitFor("installError");

        // the next start loads it
        events.clear();
        // A new ApplicationLike over the same application stands for the next process start; the
        // load event must arrive before Chappie.with binds to it.
        ApplicationLike next = new ApplicationLike(app);
        installTinker(next);
        waitFor("loadSuccess");
        Chappie.with(next);
        assertTrue(Chappie.isPatchLoadSuccess());

        // a local patch stops the server check
        int asked = received("/avatarHotfixPackages");
        Chappie.fetchPatch();
        // No event marks a request that never happens, so a fixed 300 ms pause gives any request
        // time to reach the server before the count is compared.
        Thread.sleep(300);
        assertEquals(asked, received("/avatarHotfixPackages"));

        Chappie.cleanPatch();
        assertFalse(restart(false));
        assertEquals(-1, Chappie.getPatchVersion());

        // an ignored channel skips the check
        Chappie.getInstance().setAppChannel("beta").addIgnoreAppChannel("beta");
        Chappie.fetchPatch();
        // The channel is set back to null right after the fetch, so later calls run without it.
        Chappie.getInstance().setAppChannel(null);
        Thread.sleep(300);
        assertEquals(asked, received("/avatarHotfixPackages"));
    }

    @Test
    public void errorCodesAreStoredInTheReportDatabase() {
        // Room refuses queries on the main thread unless allowed, and this test runs on it.
        DB db = Room.databaseBuilder(app, DB.class, "chappie_report").allowMainThreadQueries().build();
        ContentValues values = new ContentValues();
        values.put("hostVersionName", "1.0");
        values.put("hostVersionCode", 1);
        values.put("patchVersion", 3);
        values.put("code", -2);
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // Writes the ErrCode row through the open helper directly; CONFLICT_NONE adds no conflict
        // clause to the insert.
        sql.insert("ErrCode", SQLiteDatabase.CONFLICT_NONE, values);
        try (Cursor cursor = sql.query("SELECT code FROM ErrCode WHERE patchVersion = ?", new Object[]{3})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(-2, cursor.getInt(0));
        }
        db.close();
    }

    /** Sets PrivacyHelper's agreement flag, as init reads it from an earlier start; returns the old one. */
    private static boolean setUserAgreed(boolean agreed) throws Exception {
        // The field is private and static, so reflection reads and sets it, with null as the
        // target.
        Field field = PrivacyHelper.class.getDeclaredField("userAgreed");
        field.setAccessible(true);
        boolean old = field.getBoolean(null);
        field.setBoolean(null, agreed);
        return old;
    }

    private void waitFor(String event) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus 3 s of virtual main-looper time, so delayed posts
        // also run; the assertion message lists the events seen.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private void installTinker(ApplicationLike applicationLike) {
        // The reporters report against the test's application, with ChappieResultService as the
        // result service and UpgradePatch as the patch processor.
        TinkerInstaller.install(applicationLike, new TinkerLoadReporter(app), new TinkerPatchReporter(app),
                new TinkerUpgradeReporter(app), ChappieResultService.class, new UpgradePatch());
    }

    /** The next start, once the patch files show the expected load state (they change off the test's thread). */
    private boolean restart(boolean loaded) throws InterruptedException {
        // Up to 100 tries 50 ms apart, each one a fresh ApplicationLike. The final state is
        // returned either way, so callers assert it equals the one they asked for.
        for (int i = 0; i < 100; i++) {
            Chappie.with(new ApplicationLike(app));
            if (Chappie.isPatchLoadSuccess() == loaded) {
                break;
            }
            Thread.sleep(50);
        }
        return Chappie.isPatchLoadSuccess();
    }

    private static int received(String path) throws Exception {
        return LocalServer.start().received(path).size();
    }

    private static String last(String path) throws Exception {
        List<String> bodies = LocalServer.start().received(path);
        // Throws if the path has no recorded request yet.
        return bodies.get(bodies.size() - 1);
    }

    private static String md5(byte[] bytes) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest starting
        // with byte 0x0a keeps its "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /**
     * Each callback appends one fixed string; onCheckPatch adds its flag and version, giving
     * strings like "check true 3".
     */
    private class RecordingListener implements EventListener {
        @Override
        public void onCheckPatch(boolean hasPatch, int newVersion) {
            events.add("check " + hasPatch + " " + newVersion);
        }

        @Override
        public void onStartDownloadPatch(String path, String md5) {
            events.add("download");
        }

        @Override
        public void onDownloadPatchSuccess() {
            events.add("downloaded");
        }

        @Override
        public void onDownloadPatchError() {
            events.add("downloadError");
        }

        @Override
        public void onStartInstallPatch() {
            events.add("installStart");
        }

        @Override
        public void onInstallPatchSuccess() {
            events.add("installSuccess");
        }

        @Override
        public void onInstallPatchError() {
            events.add("installError");
        }

        @Override
        public void onLoadPatchSuccess() {
            events.add("loadSuccess");
        }

        @Override
        public void onLoadPatchError() {
            events.add("loadError");
        }
    }
}
