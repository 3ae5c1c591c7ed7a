/*
 * Runs the React Native demo container in Robolectric after resetting ReactManager and rerunning
 * the initializer before each test, with a log listener that appends every log call to log as
 * text. open() builds JDReactDemoActivity from an intent and drains the main looper so the bridge
 * is up. bridge() reaches the page's CatalystInstance through the ReactRootView that is the first
 * child of reactRootViewHolder. Tests cover the title and back button, an empty module name, reuse
 * of the preloaded common bundle, two native modules, and the floating debug icon.
 */
package com.weltetia.mpaas.demo.systems.jdreact;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.shell.MainReactPackage;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.DefaultReactHost;
import com.weltetia.common.jdreactFramework.floating.MagnetView;
import com.weltetia.common.jdreactFramework.log.ReactLogListener;
import com.weltetia.common.jdreactFramework.manager.ReactInstanceCache;
import com.weltetia.common.jdreactFramework.manager.ReactManager;
import com.weltetia.common.jdreactFramework.modules.JDReactCPUArchHelper;
import com.weltetia.common.jdreactFramework.modules.JDReactPermissionModule;
import com.weltetia.mpaas.demo.utils.ContextUtils;
import com.weltetia.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactContainerTest {

    private Application app;
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        // The instance from getInstance() outlives single tests, so it is destroyed before
        // JDReactInitializer.init sets it up again.
        ReactManager.getInstance().destroy();
        JDReactInitializer.init(app);
        AppHolder.getInstance().setReactLogListener(new ReactLogListener() {
            // Entries read "type code text"; logMessage writes "type text", so logMessage(9, "")
            // yields the "9 " entry checked later.
            public void logDetail(int type, int code, String text) {
                log.add(type + " " + code + " " + text);
            }

            public void logMessage(int type, String text) {
                log.add(type + " " + text);
            }

            public void logInfo(String text) {
                log.add(text);
            }

            public void logError(String text) {
                log.add(text);
            }
        });
    }

    private JDReactDemoActivity open(Intent intent) {
        JDReactDemoActivity page = Robolectric.buildActivity(JDReactDemoActivity.class, intent).setup().get();
        // Idling runs the posted bridge start, so bridge() finds a current React context.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static CatalystInstance bridge(JDReactDemoActivity page) {
        ViewGroup holder = page.findViewById(R.id.reactRootViewHolder);
        // Child 0 of the holder must be the ReactRootView, or the cast fails.
        return ((ReactRootView) holder.getChildAt(0)).getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
    }

    @Test
    public void tileOpensTheBundledPluginWithTitleAndBack() {
        JDReactDemoActivity page = open(new Intent(app, JDReactDemoActivity.class).putExtra("title", "React Native"));

        assertEquals("React Native", ((TextView) page.findViewById(R.id.reactTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlTop).getVisibility());
        ReactRootView root = (ReactRootView) ((ViewGroup) page.findViewById(R.id.reactRootViewHolder)).getChildAt(0);
        assertEquals("JDReactDemo", root.getJSModuleName());
        // Only a title extra is given, and the page still runs module JDReactDemo from its bundled
        // assets.
        assertEquals("assets://jdreact/JDReactDemo/JDReactDemo.jsbundle", bridge(page).getSourceURL());

        page.findViewById(R.id.llBtnBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyModuleNameLogsCode9AndFinishes() {
        JDReactDemoActivity page = open(new Intent(app, JDReactDemoActivity.class)
                .putExtra("appname", "JDReactDemo").putExtra("modulename", ""));

        assertTrue(page.isFinishing());
        // The empty module name leaves a type 9 log entry with empty text and finishes the page.
        assertTrue(log.contains("9 "));
    }

    @Test
    public void commonBundleIsPreloadedOnceAndTakenByOnePage() {
        ReactManager common = ReactManager.getInstance();
        // consume returns false before the preload has run; after idling, the preloaded instance
        // holds the common bundle.
        assertFalse(common.consume("early", new DefaultReactHost(), null));
        shadowOf(Looper.getMainLooper()).idle();
        ReactInstanceManager preloaded = common.getReactInstance();
        assertEquals("assets://jdreact/JDReactCommon/JDReactCommon.jsbundle",
                preloaded.getCurrentReactContext().getCatalystInstance().getSourceURL());
        // A call with another name and package also returns false and leaves the preloaded
        // instance in place.
        assertFalse(common.consume("other", new MainReactPackage(), null));

        JDReactDemoActivity page = open(new Intent(app, JDReactDemoActivity.class));
        // The first page takes the preloaded instance: the cache entry for JDReactDemo is the same
        // object, now running the demo bundle.
        assertSame(preloaded, ReactInstanceCache.get("JDReactDemo").getInstance());
        assertEquals("assets://jdreact/JDReactDemo/JDReactDemo.jsbundle", bridge(page).getSourceURL());
        // Calling load() again keeps that same instance as the manager's instance.
        common.load();
        assertSame(preloaded, common.getReactInstance());

        // The next page builds its own instance; the back key leaves it.
        JDReactDemoActivity second = open(new Intent(app, JDReactDemoActivity.class));
        assertNotSame(preloaded, ReactInstanceCache.get("JDReactDemo").getInstance());
        // onKeyDown is called directly with a back key event.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }

    @Test
    public void nativeModulesOfThePageAnswer() {
        JDReactDemoActivity page = open(new Intent(app, JDReactDemoActivity.class));
        List<Object> answers = new ArrayList<>();
        JDReactCPUArchHelper arch = (JDReactCPUArchHelper) bridge(page).getNativeModule("RTCJDReactCPUArchHelper");
        // Callbacks collect answers in order: index 0 is the arch string, index 1 the 64-bit flag.
        arch.getCpuArch(args -> answers.add(args[0]), args -> answers.add("error"));
        arch.is64Bit(args -> answers.add(args[0]), args -> answers.add("error"));
        assertEquals(Build.CPU_ABI, answers.get(0));
        // is64Bit answers whether the ABI string contains arm64, under Robolectric's Build values.
        assertEquals(Build.CPU_ABI.contains("arm64"), answers.get(1));

        JDReactPermissionModule permissions = (JDReactPermissionModule) bridge(page).getNativeModule("JDReactPermissionModule");
        ReadableMap camera = JavaOnlyMap.of("name", Manifest.permission.CAMERA);
        // Before any grant or request, the status is NoAsk. The shadow then records the request,
        // and its code is fed back with GRANTED to fire the success callback.
        permissions.getPermissionStatus(camera, args -> answers.add(((ReadableMap) args[0]).getString("status")), args -> answers.add("error"));
        permissions.requestPermission(JavaOnlyArray.of(Manifest.permission.CAMERA), args -> answers.add("granted"), args -> answers.add("denied"));
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The third status query sees this grant and answers Authorized.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        permissions.getPermissionStatus(camera, args -> answers.add(((ReadableMap) args[0]).getString("status")), args -> answers.add("error"));
        // Indices 2 to 4 hold the first status, the request result and the second status.
        assertEquals(List.of("NoAsk", "granted", "Authorized"), answers.subList(2, 5));
    }

    @Test
    public void debugIconDragsToTheNearerEdgeAndClicksOnAShortPress() throws Exception {
        JDReactDemoActivity page = open(new Intent(app, JDReactDemoActivity.class));
        ViewGroup content = page.findViewById(android.R.id.content);
        // The icon is the last child of the content view.
        MagnetView icon = (MagnetView) content.getChildAt(content.getChildCount() - 1);
        List<MagnetView> clicks = new ArrayList<>();
        icon.setMagnetViewListener(clicks::add);

        // Press at (20, 600), move 60 px short of the right side, wait 200 ms, release. The icon
        // must settle at the content width minus its own width minus 13, and the long drag must
        // not count as a click.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 600);
        touch(icon, MotionEvent.ACTION_MOVE, content.getWidth() - 60, 300);
        Thread.sleep(200);
        touch(icon, MotionEvent.ACTION_UP, content.getWidth() - 60, 300);
        float rightEdge = content.getWidth() - icon.getWidth() - 13;
        // The settling motion runs on the main looper, so it is idled for up to 3 s of real time
        // until x reaches the edge.
        for (long end = System.currentTimeMillis() + 3000; icon.getX() != rightEdge && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rightEdge, icon.getX(), 0f);
        assertTrue(clicks.isEmpty());

        // A down and an up at once with no move count as one click.
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(1, clicks.size());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
