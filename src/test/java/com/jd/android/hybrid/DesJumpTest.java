/*
 * Robolectric tests of open-app links: a VIEW intent carrying a JSON params value resolves to
 * InterfaceActivity, which starts the screen named by the JSON's des field and then finishes.
 * Static helpers from HybridActivityTest open a hybrid page and reach its WebView shadow, so a
 * scan started from a link can be checked against the JavaScript that page evaluates. Every test
 * runs on a freshly initialised web SDK.
 */
package com.jd.android.hybrid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.activity.InterfaceActivity;
import com.jd.android.webview.WebSdk;
import com.jd.android.webview.provider.IWebViewProvider;
import com.weltetia.mpaas.demo.modules.h5container.provider.H5WebViewProvider;
import com.jd.lib.un.scan.simple.SimpleScannerActivity;
import com.weltetia.common.share.ShareActivity;
import com.weltetia.common.video.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.jd.android.hybrid.HybridActivityTest.open;
import static com.jd.android.hybrid.HybridActivityTest.page;
import static com.jd.android.hybrid.HybridActivityTest.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesJumpTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Before each test the SDK is initialised and the WebView provider registered; camera
     * permission is granted so a scan link starts the scanner.
     */
    @Before
    public void initSdk() {
        WebSdk.init(app, false);
        WebSdk.register(IWebViewProvider.class, H5WebViewProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** An open-app link as a browser or another app sends it, reaching InterfaceActivity. */
    InterfaceActivity openApp(String params) {
        // Uri.encode percent-escapes the JSON's quotes and braces, so the params value survives
        // URI parsing intact.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jpass://virtual?params=" + Uri.encode(params)));
        boolean found = false;
        // Resolving through the package manager checks the manifest route too: the link must reach
        // InterfaceActivity the way an outside caller's would.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(link, 0)) {
            found |= InterfaceActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(found);
        // setup() runs the activity through create, start and resume, which is where it reads the
        // link and jumps.
        return Robolectric.buildActivity(InterfaceActivity.class, link).setup().get();
    }

    @Test
    public void openAppLinksRunTheirDes() {
        // des "m" with a url opens HybridActivity with that address in the "mUrl" extra, and the
        // link activity finishes.
        InterfaceActivity m = openApp("{\"des\":\"m\",\"url\":\"https://shop.example/m\"}");
        Intent page = shadowOf(m).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/m", page.getStringExtra("mUrl"));
        assertTrue(m.isFinishing());

        // A share link with a channel sets EXTRA_DIRECT to true; the same link without a channel
        // sets it to false.
        InterfaceActivity share = openApp("{\"des\":\"share\",\"title\":\"JSSDK\",\"shareUrl\":\"https://shop.example/s\",\"channel\":\"CopyURL\"}");
        Intent shareScreen = shadowOf(share).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".ACTION_SHARE_UTIL_ACTIVITY", shareScreen.getAction());
        assertTrue(shareScreen.getBooleanExtra(ShareActivity.EXTRA_DIRECT, false));
        assertTrue(share.isFinishing());
        InterfaceActivity dialog = openApp("{\"des\":\"share\",\"title\":\"JSSDK\",\"shareUrl\":\"https://shop.example/s\"}");
        // The default of true makes this fail if the extra is missing entirely, not only if it is
        // true.
        assertFalse(shadowOf(dialog).getNextStartedActivity().getBooleanExtra(ShareActivity.EXTRA_DIRECT, true));

        // A scan started from outside answers the open hybrid page.
        HybridActivity hybrid = open(HybridActivityTest.PAGE);
        InterfaceActivity scan = openApp("{\"des\":\"scan\"}");
        ShadowActivity.IntentForResult scanner = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // A scan started from a link uses request code 38; one started inside a page uses 37.
        assertEquals(38, scanner.requestCode);
        // The result holds a double quote, which must come back backslash-escaped inside the
        // double-quoted callback argument.
        shadowOf(scan).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "code\"1"));
        assertEquals("javascript:jumpToScanCallback(\"code\\\"1\");", page(hybrid).getLastEvaluatedJavascript());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void anOpenAppLinkThatCannotJumpLeavesNoScreenOpen() {
        // An unknown des finishes the link activity without starting anything.
        InterfaceActivity unknown = openApp("{\"des\":\"nosuchpage\"}");
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // Truncated JSON is handled the same way: the activity still finishes.
        assertTrue(openApp("{\"des\":").isFinishing());
    }

    @Test
    public void pageLinksJumpInsideTheHybridScreen() {
        HybridActivity hybrid = open(HybridActivityTest.PAGE);
        WebViewClient client = page(hybrid).getWebViewClient();
        // Open-app links inside a page are taken over, so shouldOverrideUrlLoading returns true.
        assertTrue(client.shouldOverrideUrlLoading(view(hybrid), "openapp.jpass://virtual?params={%22des%22:%22scan%22}"));
        ShadowActivity.IntentForResult scanner = shadowOf(hybrid).getNextStartedActivityForResult();
        assertEquals(37, scanner.requestCode);
        shadowOf(hybrid).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "code1"));
        // Here the callback argument is single-quoted, unlike the double-quoted one for a scan
        // started from a link.
        assertEquals("javascript:jumpToScanCallback('code1');", page(hybrid).getLastEvaluatedJavascript());

        // The router link's query is decoded: videoUrl goes percent-decoded into "video_url", and
        // exitOnEnd goes through as the string "true".
        assertTrue(client.shouldOverrideUrlLoading(view(hybrid), "router://JDPlayerModule?videoUrl=https%3A%2F%2Fshop.example%2Fdemo.mp4&exitOnEnd=true"));
        Intent player = shadowOf(hybrid).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://shop.example/demo.mp4", player.getStringExtra("video_url"));
        assertEquals("true", player.getStringExtra("exitOnEnd"));
        // An ordinary https address is not taken over and stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view(hybrid), "https://shop.example/next"));
    }
}
