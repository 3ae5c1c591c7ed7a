/*
 * Exercises the mobile-config demo screen against the local server's config endpoint. setUp serves
 * one space, spacea, whose configA holds three keys. It then opens the screen, fetches all configs
 * as user-7 and waits for the "update success" toast, so each test starts with configs loaded. The
 * tests check the request body, how configs are shown and applied, the refused repeat fetch, and
 * lookups by space, config and key.
 */
package com.weltetia.app.mall.bundle.mobileConfig.demo;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weltetia.app.mall.bundle.mobileConfig.JDMobileConfig;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.systems.mobileconfig.MobileConfigInitializer;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.ConfigHotfixEndpoints;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MobileConfigDemoActivityTest {

    private MobileConfigDemoActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. Tests call LocalServer.start() again only to reach the
        // running server's received bodies.
        LocalServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        MobileConfigInitializer.initialize(app);
        // The note value holds a comma and a colon, to show the display keeps such values whole.
        ConfigHotfixEndpoints.setConfigs("{\"spacea\":{\"configA\":{\"alpha\":\"0.5\",\"color\":\"red\",\"note\":\"a,b:c\"}}}");
        activity = Robolectric.buildActivity(MobileConfigDemoActivity.class,
                new Intent().putExtra("title", "移动配置")).setup().get();
        // get all config, as a user id
        ((EditText) activity.findViewById(R.id.userId)).setText("user-7");
        activity.findViewById(R.id.get_all_config).performClick();
        // The fetch runs asynchronously: a first toast reports it is under way, then waitForToast
        // polls for the result.
        assertEquals("正在获取配置...", ShadowToast.getTextOfLatestToast());
        waitForToast("update success");
    }

    @Test
    public void getAllConfigFetchesAndShowsThem() throws Exception {
        List<String> bodies = LocalServer.start().received("/mobileConfig");
        // The last body is this test's setUp fetch. It must carry the typed user id, the app key,
        // the uuid and the device brand.
        String body = bodies.get(bodies.size() - 1);
        assertTrue(body, body.contains("\"userId\":\"user-7\"") && body.contains("\"appId\":\"demo-app-key\"")
                && body.contains("\"uuid\":\"mobileconfig-test-uuid\"") && body.contains("\"brand\""));
        String shown = ((TextView) activity.findViewById(R.id.display_allconfig)).getText().toString();
        assertTrue(shown, shown.contains("\"alpha\": \"0.5\"") && shown.contains("\"note\": \"a,b:c\""));
        // The alpha of 0.5 from configA is applied to the alphaShow view.
        assertEquals(0.5f, activity.findViewById(R.id.alphaShow).getAlpha(), 0.001f);
        // a second request within the minute is refused
        assertFalse(JDMobileConfig.getInstance().forceCheckUpdate());
        // the alpha is applied at the start of the screen
        MobileConfigDemoActivity again = Robolectric.buildActivity(MobileConfigDemoActivity.class).setup().get();
        assertEquals(0.5f, again.findViewById(R.id.alphaShow).getAlpha(), 0.001f);
    }

    @Test
    public void getConfigLooksUpSpaceConfigAndKey() {
        // An empty space name is rejected before any lookup, with a toast saying space and config
        // name must not be empty.
        lookUp("", "configA", "");
        assertEquals("空间名称 和 配置名称不能为空", ShadowToast.getTextOfLatestToast());
        lookUp("spacea", "configA", "color");
        assertEquals("查询成功", ShadowToast.getTextOfLatestToast());
        assertEquals("red", shown());
        // An empty key returns the whole config, shown as key=value pairs such as color=red.
        lookUp("spacea", "configA", "");
        assertTrue(shown(), shown().contains("color=red"));
        // An unknown config gives the not-found toast and clears the display. An unknown key in a
        // known config gives the same toast.
        lookUp("spacea", "configB", "");
        assertEquals("未查到数据", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown());
        lookUp("spacea", "configA", "size");
        assertEquals("未查到数据", ShadowToast.getTextOfLatestToast());
    }

    private void lookUp(String space, String configName, String key) {
        ((EditText) activity.findViewById(R.id.space)).setText(space);
        ((EditText) activity.findViewById(R.id.configName)).setText(configName);
        ((EditText) activity.findViewById(R.id.key)).setText(key);
        activity.findViewById(R.id.getConfig).performClick();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.display_allconfig)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Polls up to 100 times 50 ms, about 5 s, idling the main looper so posted toasts appear.
        // The final assert makes a timeout fail the test.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
