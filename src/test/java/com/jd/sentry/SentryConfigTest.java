/*
 * Checks, under Robolectric, that Sentry keeps the first config it is given and that the strategy
 * served by the local report server switches single items off. ShooterReports.serveStrategy sets
 * the JSON the server hands out. tearDown puts an empty object back, so later tests see every item
 * in its default state.
 */
package com.jd.sentry;

import android.app.Application;

import com.jd.sentry.performance.network.instrumentation.urlconnection.ShooterUrlConnectionInstrumentation;
import com.jd.sentry.util.Log;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.net.URLConnection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SentryConfigTest {

    @After
    public void tearDown() throws Exception {
        // Served strategies would otherwise carry over into later tests, which would then start
        // with item 1-14 switched off.
        ShooterReports.serveStrategy("{}");
    }

    @Test
    public void theFirstConfigWinsAndTheServersStrategySwitchesItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShooterReports.reset();
        ContextUtils.init(app);
        URLConnection plain = new URL("http://localhost/").openConnection();
        // With no config yet, the URLConnection hook hands back the very connection it was given.
        assertSame(plain, ShooterUrlConnectionInstrumentation.openConnection(plain));

        ShooterReports.serveStrategy("{\"1-14\":false}");
        SentryConfig first = SentryConfig.newBuilder(app).setAppId("first").setIsHookSocket(false).setIsDebug(true)
                .setGatewayOnlineHost("localhost:8765").setGatewayBetaHost("localhost:8765").build();
        // Debug set on the builder already turns the log switch on after build(), before
        // initialize runs.
        assertTrue(Log.LOGSWITCH);
        Sentry.initialize(first);
        Sentry.initialize(SentryConfig.newBuilder(app).setAppId("second").setIsHookSocket(false).build());
        assertSame(first, Sentry.getSentryConfig());

        // The strategy arrives asynchronously. This polls up to 200 times 25 ms, about 5 s, idling
        // the main looper so posted work runs, and stops as soon as activity instrumentation is
        // off.
        for (int i = 0; i < 200 && first.isEnableActivityInstrument(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(first.isEnableActivityInstrument());
        // The strategy named only item 1-14, so network instrumentation keeps its default of on.
        assertTrue(first.isEnableNetworkInstrument());
    }
}
