/*
 * Robolectric tests that drive the crash-report SDK through the demo's Hawkeye screen, with
 * reports sent to the local server started once per class. config builds a builder aimed at that
 * server's base URL, and init installs it with a callback that adds extra data. confirm, crash and
 * submit then press buttons, pass a Java crash to the default handler and fill in the recover
 * screen. kept reads the reports that stay on disk as JSON files. The tests check what is stored
 * or uploaded for Java, ANR, native and custom reports, and which screen the recover flow opens
 * next.
 */
package com.weltetia.sdk.jdcrashreport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.mpaas.demo.systems.hawkeye.CrashRecoverView;
import com.weltetia.mpaas.demo.systems.hawkeye.HawkeyeActivity;
import com.weltetia.mpaas.demo.systems.hawkeye.HawkeyeIntroduce;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HawkeyeCrashReportTest {

    /**
     * The application whose files directory kept() reads and whose started activities crash()
     * inspects.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the RecoverInfo callback with each activity it is handed; the first test expects
     * exactly one entry, the restarted HawkeyeIntroduce instance.
     */
    private final List<Activity> recovered = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The tests call LocalServer.start() again later to read the request bodies the server has
        // received.
        LocalServer.start();
    }

    /** CrashReportInitializer's settings, restarting to HawkeyeIntroduce. */
    private JDCrashReportConfig.Builder config(int reportDelay) {
        // Runs before the builder below reads ConsoleConfig's base URL.
        ContextUtils.init(app);
        // Tests pass 600 as reportDelay when they read reports from disk, and 0 when they expect
        // uploads to leave none behind. The filter pattern matches frames of any com.weltetia
        // class with CrashTrigger in its name, and the first test expects such a frame in
        // "filtered". RecoverInfo names HawkeyeIntroduce as the restart target and records each
        // recovered activity.
        return new JDCrashReportConfig.Builder(ConsoleConfig.getInstance().getBaseUrl(), "yingyan", "YOUR_APP_SECRET", null)
                .setContext(app).setAppId("app").setUserId("usera").setVersionName("1.0.0").setVersionCode(10)
                .setDeviceUniqueId("uuid").setPartner("partner").addFilters("com\\.weltetia\\S+CrashTrigger\\S+")
                .setReportDelay(reportDelay).enableRecover(true).setCustomRecoverView(new CrashRecoverView())
                .setRecoverInfo(new JDCrashReportConfig.RecoverInfo(HawkeyeIntroduce.class, recovered::add));
    }

    /**
     * Every test installs a fresh configuration through here, and the native test does it twice.
     * The callback's map reaches each report as its "extra" object, where the first test reads
     * data1 as 1234.
     */
    private void init(JDCrashReportConfig.Builder builder) {
        JdCrashReport.init(builder.build(), true);
        JdCrashReport.setCrashHandleCallback((type, stack) -> {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("data1", "1234");
            return map;
        });
    }

    /** Taps a Hawkeye button and confirms its dialog; returns what the confirmed action threw. */
    private static RuntimeException confirm(HawkeyeActivity hawkeye, int button) {
        // The button opens a confirmation dialog, and the positive button runs the action.
        hawkeye.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        try {
            // An exception from the action is returned instead of propagated, so crash() can hand
            // it to the uncaught handler itself.
            dialog.findViewById(R.id.white_dialog_positive).performClick();
            return null;
        } catch (RuntimeException e) {
            return e;
        } finally {
            // Checked in finally, so the dialog must be dismissed even when the action threw.
            assertTrue(!dialog.isShowing());
        }
    }

    private List<JSONObject> kept() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        // listFiles gives null when the directory does not exist yet, which is read as no reports,
        // so kept().size() is 0 before anything is written.
        File[] files = new File(app.getFilesDir(), "jdcrashreport").listFiles((d, n) -> n.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            reports.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
        }
        return reports;
    }

    /** A Java crash on the UI thread, as the system hands it to the default handler. */
    private Intent crash(HawkeyeActivity hawkeye) {
        // The SDK's handler gets the exception on the current thread as if it had gone uncaught.
        // The returned intent is the next activity it starts, which submit() opens as the recover
        // screen.
        RuntimeException crash = confirm(hawkeye, R.id.bt_java);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        return shadowOf(app).getNextStartedActivity();
    }

    private static RecoverActivity submit(Intent recoverIntent, int mode) {
        // setup() takes the screen through create, start and resume before it is used.
        RecoverActivity screen = Robolectric.buildActivity(RecoverActivity.class, recoverIntent).setup().get();
        ((EditText) screen.findViewById(R.id.hawkeye_phone_num)).setText(" 123 ");
        // mode is the id of either the restart or the recover option.
        screen.findViewById(mode).performClick();
        screen.findViewById(R.id.hawkeye_submit_btn).performClick();
        // Submitting finishes the recover screen in either mode.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void javaCrashIsKeptAndRecoverViewRestarts() throws Exception {
        // A delay of 600 keeps the report on disk long enough for kept() to read it.
        init(config(600));
        Intent recoverIntent = crash(Robolectric.buildActivity(HawkeyeActivity.class).setup().get());
        JSONObject report = kept().get(0);
        assertEquals("java", report.getString("type"));
        // The Java button throws one of these three exception types.
        assertTrue(report.getString("name").matches("java.lang.(IndexOutOfBounds|NullPointer|ClassCast)Exception"));
        assertTrue(report.getJSONArray("filtered").getString(0).contains("CrashTrigger.trigger"));
        // One string compares the user id, version code, device id and the callback's extra value
        // at once.
        assertEquals("usera 10 uuid 1234", report.getString("userId") + " " + report.getInt("versionCode") + " "
                + report.getString("deviceUniqueId") + " " + report.getJSONObject("extra").getString("data1"));
        // After recording the crash, the handler kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        RecoverActivity screen = submit(recoverIntent, R.id.hawkeye_mode_restart);
        // The text entered on the recover screen is added to the same stored report as its
        // "feedback".
        assertTrue(kept().get(0).getString("feedback").startsWith("phoneNum: 123  \n  detail: "));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(HawkeyeIntroduce.class.getName(), restart.getComponent().getClassName());
        // Starting the restart target is what hands it to the RecoverInfo callback, so recovered
        // holds this very instance.
        Activity restarted = Robolectric.buildActivity(HawkeyeIntroduce.class, restart).setup().get();
        assertEquals(1, recovered.size());
        assertSame(restarted, recovered.get(0));
    }

    @Test
    public void recoverStackReopensTheCrashedScreensAndIgnoredExceptionsAreNotRecovered() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before init, so the SDK finds this handler in place and the ignored exception
        // below lands here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // Exceptions are ignored by class name; here IllegalStateException is not recovered.
        init(config(600).setRecoverIgnoreExceptions(new String[]{IllegalStateException.class.getName()}));
        HawkeyeActivity hawkeye = Robolectric.buildActivity(HawkeyeActivity.class).setup().get();

        RecoverActivity screen = submit(crash(hawkeye), R.id.hawkeye_mode_recover);
        // Recover mode reopens HawkeyeActivity, the screen that was open when the crash happened.
        assertEquals(HawkeyeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        IllegalStateException ignored = new IllegalStateException();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ignored);
        // No recover screen is started for an ignored exception, and the very same instance
        // reaches the handler installed first.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(ignored, passedOn.get(0));
    }

    @Test
    public void customReportsAreUploadedToTheCrashServer() throws Exception {
        // A delay of 0 uploads right away, and the test later expects nothing left on disk.
        init(config(0));
        HawkeyeActivity hawkeye = Robolectric.buildActivity(HawkeyeActivity.class).setup().get();
        confirm(hawkeye, R.id.bt_rn);
        confirm(hawkeye, R.id.bt_flutter);
        confirm(hawkeye, R.id.bt_custom);
        TreeSet<String> uploaded = new TreeSet<>();
        // Polls every 100 ms for up to about 10 s until three type and module pairs are seen.
        // received() is read in full on each pass, and the TreeSet drops repeats and sorts the
        // pairs, which fixes the order in the expected string.
        for (int i = 0; i < 100 && uploaded.size() < 3; i++) {
            Thread.sleep(100);
            for (String body : LocalServer.start().received("/crashreport/upload")) {
                JSONObject extra = new JSONObject(body).getJSONObject("extra");
                // Bodies whose extra object has no module are skipped.
                if (extra.has("module")) {
                    uploaded.add(new JSONObject(body).getString("type") + " " + extra.getString("module"));
                }
            }
        }
        assertEquals("[custom customModule, flutter FlutterJDCrash, rn JDReactSEP]", uploaded.toString());
        assertEquals(0, kept().size());
    }

    @Test
    public void blockedUiThreadIsReportedAsAnr() throws Exception {
        // The timeout is lowered before init so the watchdog fires well within the sleep below.
        JdCrashReport.anrTimeoutMillis = 300;
        init(config(600).setEnableAnr(true));
        // Holds this thread for five times the timeout; the report's stack is expected to name
        // this method, so it comes from this blocked thread.
        Thread.sleep(1500);
        JSONObject report = kept().get(0);
        assertEquals("anr", report.getString("type"));
        assertTrue(report.getString("stack").contains("blockedUiThreadIsReportedAsAnr"));
    }

    @Test
    public void nativeCrashIsReportedOnlyWhenEnabled() throws Exception {
        HawkeyeActivity hawkeye = Robolectric.buildActivity(HawkeyeActivity.class).setup().get();
        init(config(600));
        confirm(hawkeye, R.id.bt_native);
        // With native reporting off, the native crash leaves no report behind.
        assertEquals(0, kept().size());
        // A second init with native reporting on makes the same button produce a report named
        // after a signal.
        init(config(600).setEnableNative(true));
        confirm(hawkeye, R.id.bt_native);
        assertTrue(kept().get(0).getString("name").matches("SIG(SEGV|ABRT|FPE)"));
    }

    @Test
    public void introduceOpensFromTheActionBar() {
        HawkeyeActivity hawkeye = Robolectric.buildActivity(HawkeyeActivity.class).setup().get();
        hawkeye.findViewById(R.id.actionbar_btn).performClick();
        // The action bar button opens HawkeyeIntroduce.
        assertEquals(HawkeyeIntroduce.class.getName(), shadowOf(hawkeye).getNextStartedActivity().getComponent().getClassName());
    }
}
