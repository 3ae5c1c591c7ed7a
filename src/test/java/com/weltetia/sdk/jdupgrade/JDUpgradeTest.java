/*
 * Tests the update check run through UpgradeInitializer against the local server. Each test sets
 * the latest version on the server through ConfigHotfixEndpoints. It then calls
 * JDUpgrade.limitedCheckAndPop and waits for its listener, and checks the dialog and how many
 * requests reached /upgrade/check.
 */
package com.weltetia.sdk.jdupgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.weltetia.mpaas.demo.systems.upgrade.UpgradeInitializer;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import localserver.ConfigHotfixEndpoints;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JDUpgradeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        UpgradeInitializer.init(app);
        // A plain activity is set up before each check.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void newerVersionPopsOnceWithinTheLimit() throws Exception {
        // versionCode 100 counts as newer here, while the test below uses 0 and expects no update.
        ConfigHotfixEndpoints.setLatestVersion("{\"versionCode\":100,\"versionName\":\"9.0\",\"url\":\"http://localhost:8765/app.apk\",\"description\":\"fixes\"}");
        // The server keeps bodies across tests, so the count is taken first and the change is
        // compared.
        int asked = LocalServer.start().received("/upgrade/check").size();
        assertEquals(Boolean.TRUE, check());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title is built from versionName.
        assertEquals("发现新版本 9.0", shadowOf(dialog).getTitle().toString());
        assertEquals(asked + 1, LocalServer.start().received("/upgrade/check").size());

        // a second call within the limit does not ask again
        JDUpgrade.limitedCheckAndPop(null);
        // The second call passes a null listener, so there is nothing to wait on, and a fixed 300
        // ms pause gives any request time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(asked + 1, LocalServer.start().received("/upgrade/check").size());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        ConfigHotfixEndpoints.setLatestVersion("{\"versionCode\":0,\"versionName\":\"1.0\"}");
        // versionCode 0 is reported as no new version, and no dialog is created.
        assertEquals(Boolean.FALSE, check());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Boolean check() throws InterruptedException {
        // An AtomicReference carries the result written by the listener back to the waiting test
        // thread.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        JDUpgrade.limitedCheckAndPop(new JDUpgrade.UpgradeListener() {
            @Override
            public void onChecked(boolean hasNewVersion) {
                result.set(hasNewVersion);
            }
        });
        // Polls every 50 ms for up to about 5 s and idles the main looper on each pass so that
        // work posted to it runs. If the listener is never called, null is returned and the
        // caller's assertEquals fails.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }
}
