/*
 * Tests the start chain from SplashActivity through the privacy dialog to MainActivity.
 * PrivacyHelper keeps state in static fields, so before and after each test reflection sets
 * initialized and userAgreed to false, and Shooter reports are reset. This makes each test run as
 * a first start in the shared process. The splash shows the dialog after one second of looper
 * time. Agreeing stores the flag, sets up the SDKs with the application and opens main, refusing
 * sets up nothing, and a later start after agreeing goes straight to main.
 */
package com.weltetia.mpaas.demo.init;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jd.android.webview.WebSdk;
import com.jd.sentry.Sentry;
import com.jd.sentry.ShooterReports;
import com.weltetia.AppContextHolder;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.mpaas.demo.MainActivity;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.SplashActivity;
import com.weltetia.mpaas.demo.config.UIConfig;
import com.weltetia.mpaas.demo.switches.PrivacyHelper;
import com.weltetia.sdk.jdcrashreport.RecoverActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /** Each test is a first start: the privacy flag and Shooter of an earlier test's process are forgotten. */
    @Before
    public void firstStart() throws Exception {
        forgetPrivacyState();
        ShooterReports.reset();
        app = RuntimeEnvironment.getApplication();
        PrivacyHelper.init(app);
    }

    @After
    public void tearDown() throws Exception {
        forgetPrivacyState();
    }

    private static void forgetPrivacyState() throws Exception {
        for (String name : new String[]{"initialized", "userAgreed"}) {
            // Writes static booleans through reflection with a null target, so these names must
            // match PrivacyHelper's fields.
            Field field = PrivacyHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    /**
     * Builds the splash to the resumed state and advances the main looper by the one second after
     * which the dialog appears.
     */
    private static ActivityController<SplashActivity> splashAfterOneSecond() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void firstStartAsksForPrivacyAgreement() {
        assertTrue(app instanceof MyApp);
        assertFalse(UIConfig.getSystems().isEmpty());
        // A splash destroyed at once, followed by a full second of looper time, must leave no
        // dialog behind.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("a splash left within the second asks nothing", ShadowDialog.getLatestDialog());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 900 ms there is no dialog, and 100 ms later there is, which pins its appearance to
        // the one-second mark.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside touch cannot dismiss it without a choice.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView comment = dialog.findViewById(R.id.comment);
        Spanned text = (Spanned) comment.getText();
        // The first clickable span in the comment text is the policy link; clicking it starts an
        // ACTION_VIEW for the policy URL from the splash.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        link.onClick(comment);
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://demo-portal.example/privacy/", policy.getDataString());
    }

    @Test
    public void agreeingInitializesTheSdksAndOpensMain() {
        SplashActivity splash = splashAfterOneSecond().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();

        // Agreeing must store userAgree as true in the preferences file spelled "privace_policy",
        // and this name must match the app's.
        assertTrue(app.getSharedPreferences("privace_policy", 0).getBoolean("userAgree", false));
        assertSame(app, WebSdk.getApp());
        assertSame(app, AppContextHolder.getContext());
        assertSame(app, Sentry.getApplication());
        assertSame(app, AppHolder.getInstance().getApplication());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The crash report set up by the chain: after a Java crash its recovery screen restarts MainActivity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        recover.findViewById(R.id.hawkeye_mode_restart).performClick();
        // The restart-mode option is chosen before submit, and submit then starts MainActivity.
        recover.findViewById(R.id.hawkeye_submit_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(recover).getNextStartedActivity().getComponent().getClassName());
    }

    /** Shooter, set up from the agree button while the splash is started, still tells foreground from background. */
    @Test
    public void shooterSeesTheFirstStartAfterAgreeingAsForeground() throws Exception {
        ActivityController<SplashActivity> splash = splashAfterOneSecond();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // Follows the platform's handoff order: the splash pauses, main is built to resumed, then
        // the splash stops and is destroyed. So a started activity exists throughout.
        splash.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.stop().destroy();
        ShadowLooper.idleMainLooper();
        // Waits 2.6 seconds of real time before the awaited stack record, then every report the
        // server has received must lack chId 16.
        Thread.sleep(2600);

        ShooterReports.awaitRecord("2", "stack", "StartChainTest.shooterSeesTheFirstStartAfterAgreeingAsForeground");
        for (String received : LocalServer.start().received("/shooter/report")) {
            assertNotEquals("16", new JSONObject(received).optString("chId"));
        }
        main.pause().stop();
        // Only after main is paused and stopped, with no activity left started, is a report with
        // chId 16 awaited.
        ShooterReports.awaitRecord("16", "usage", "");
    }

    @Test
    public void refusingInitializesNothing() {
        SplashActivity splash = splashAfterOneSecond().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();

        assertFalse(app.getSharedPreferences("privace_policy", 0).getBoolean("userAgree", false));
        // The SDK globals must not point at this application, no activity is started and the
        // splash finishes.
        assertNotSame(app, WebSdk.getApp());
        assertNotSame(app, AppContextHolder.getContext());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void nextStartAfterAgreeingGoesStraightToMain() throws Exception {
        splashAfterOneSecond();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();

        // Clears only the static flags, so the stored agreement stays. A new MyApp taken through
        // attachBaseContext and onCreate plays a fresh process, which must set up the SDKs with
        // itself.
        forgetPrivacyState();
        MyApp next = new MyApp();
        next.attachBaseContext(app.getBaseContext());
        next.onCreate();
        assertSame(next, WebSdk.getApp());

        SplashActivity splash = splashAfterOneSecond().get();
        // With the agreement stored, the splash starts MainActivity after the second without a
        // dialog and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
