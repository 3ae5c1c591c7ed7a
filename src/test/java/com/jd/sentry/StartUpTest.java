package com.jd.sentry;

import android.os.SystemClock;

import com.jd.sentry.annotation.StartupMainActivity;
import com.weltetia.mpaas.demo.systems.gateway.GateWayActivity;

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

/** This class stands where MainActivity, the app's @StartupMainActivity, calls upload on focus. */
@RunWith(RobolectricTestRunner.class)
@StartupMainActivity
public class StartUpTest {

    @Test
    public void startUpMarksAreUploadedAsItems() throws Exception {
        SentryTimeWatcher.markAppAttachBaseContextData(SystemClock.elapsedRealtime());
        ShooterReports.start(RuntimeEnvironment.getApplication());
        SentryTimeWatcher.recordMethodTimeStart();
        ShadowSystemClock.advanceBy(Duration.ofMillis(120));
        SentryTimeWatcher.recordMethodTimeEnd();
        ActivityController<GateWayActivity> gateway = Robolectric.buildActivity(GateWayActivity.class).create();
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        gateway.start().resume();

        SentryTimeWatcher.upload();

        JSONObject app = ShooterReports.awaitRecord("1", "name", "app");
        assertEquals("200", app.getString("duration"));
        JSONObject method = ShooterReports.awaitRecord("1", "name", "StartUpTest.startUpMarksAreUploadedAsItems");
        assertEquals("120", method.getString("duration"));
        assertEquals("80", ShooterReports.awaitRecord("1", "name", GateWayActivity.class.getName()).getString("duration"));
    }
}
