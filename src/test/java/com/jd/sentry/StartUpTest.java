/*
 * Replays an app start with a fake clock and checks three start-up durations uploaded as item 1
 * records: a method timed by SentryTimeWatcher, the MainActivity span and the whole app span. The
 * records go out at MainActivity's first window focus. So the lifecycle is driven to
 * windowFocusChanged before they are awaited.
 */
package com.jd.sentry;

import android.app.Application;

import com.weltetia.mpaas.demo.MainActivity;
import com.weltetia.mpaas.demo.config.UIConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** From MyApp's attach mark (set as the app was made) to the first focus of MainActivity (the @StartupMainActivity). */
    @Test
    public void startUpMarksAreUploadedAsItemsAtTheMainActivitysFocus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShooterReports.start(app);
        UIConfig.init(app);
        // The 120 ms advance between the start and end marks becomes this mark's exact duration.
        // Its record is awaited under this test method's name.
        SentryTimeWatcher.recordMethodTimeStart();
        ShadowSystemClock.advanceBy(Duration.ofMillis(120));
        SentryTimeWatcher.recordMethodTimeEnd();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // The 80 ms between create and focus gives the MainActivity duration its lower bound of
        // 80.
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        main.start().postCreate(null).resume().visible().windowFocusChanged(true);

        JSONObject method = ShooterReports.awaitRecord("1", "name", "StartUpTest.startUpMarksAreUploadedAsItemsAtTheMainActivitysFocus");
        assertEquals(120, method.getLong("duration"));
        long mainActivity = ShooterReports.awaitRecord("1", "name", MainActivity.class.getName()).getLong("duration");
        assertTrue(mainActivity >= 80);
        // The app span covers the method's 120 ms plus the MainActivity span, so it is at least
        // their sum.
        assertTrue(ShooterReports.awaitRecord("1", "name", "app").getLong("duration") >= 120 + mainActivity);
    }
}
