/*
 * Blocks the Robolectric main thread and checks the item 2 record: it carries the blocked stack,
 * and its block time is at least Configuration.DEFAULT_BLOCK_THRESHOLD_MILLIS.
 */
package com.jd.sentry.performance.block;

import com.jd.sentry.Configuration;
import com.jd.sentry.ShooterReports;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlockDetectorTest {

    @Test
    public void aBlockedMainThreadIsReportedWithItsStack() throws Exception {
        ShooterReports.start(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        // The test runs on the main looper's thread here, so this sleep is the block. Its frame
        // and Thread.sleep are what the reported stack must contain.
        Thread.sleep(2600);

        JSONObject record = ShooterReports.awaitRecord("2", "stack", "BlockDetectorTest.aBlockedMainThreadIsReportedWithItsStack");
        assertTrue(record.getString("stack").contains("java.lang.Thread.sleep"));
        assertTrue(record.getLong("blockTime") >= Configuration.DEFAULT_BLOCK_THRESHOLD_MILLIS);
    }
}
