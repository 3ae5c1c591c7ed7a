/*
 * Drives GateWayActivity through its lifecycle with a fake clock and checks two records sent after
 * it stops: the page record (item 14) and the foreground-time record (item 16). Launch is timed
 * from create to resume, and stay from resume to stop. The second half holds back report work
 * while the same page opens twice. This shows each visit keeps its own stay.
 */
package com.jd.sentry.performance.activity;

import com.jd.sentry.ShooterReports;
import com.jd.sentry.util.ThreadPool;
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
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PageMetricsTest {

    @Test
    public void aStoppedPageAndTheForegroundTimeAreReported() throws Exception {
        ShooterReports.start(RuntimeEnvironment.getApplication());
        ActivityController<GateWayActivity> page = Robolectric.buildActivity(GateWayActivity.class).create();
        // The 300 ms between create and resume gives launch "300".
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        page.start().resume();
        // The 2000 ms between resume and pause gives stay "2000", and the same span is item 16's
        // usage.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        page.pause().stop();

        JSONObject record = ShooterReports.awaitRecord("14", "pageName", GateWayActivity.class.getName());
        assertEquals("common", record.getString("metrics"));
        assertEquals("300", record.getString("launch"));
        assertEquals("2000", record.getString("stay"));
        assertEquals("2000", ShooterReports.awaitRecord("16", "usage", "2000").getString("usage"));

        // The same page opens again before the report of the first has run: each keeps its own times.
        CountDownLatch reportsHeld = new CountDownLatch(1);
        // Parks a task on the SDK's executor until the latch is counted down, so the first visit's
        // report can be held back while the next visit starts.
        ThreadPool.getExecutor().execute(() -> {
            try {
                reportsHeld.await();
            } catch (InterruptedException ignored) {
            }
        });
        page = Robolectric.buildActivity(GateWayActivity.class).create().start().resume();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        page.pause().stop();
        ActivityController<GateWayActivity> again = Robolectric.buildActivity(GateWayActivity.class).create().start().resume();
        // Released only after the second visit is resumed, so the first visit's report runs late
        // and must still carry its own 1000 ms.
        reportsHeld.countDown();
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        again.pause().stop();
        assertEquals("1000", ShooterReports.awaitRecord("14", "stay", "1000").getString("stay"));
        assertEquals("3000", ShooterReports.awaitRecord("14", "stay", "3000").getString("stay"));
    }
}
