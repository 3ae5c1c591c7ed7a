package com.jd.android.hybrid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.jsinterface.HybridJsInterface;
import com.jd.android.hybrid.jsinterface.NaviJsInterface;
import com.jd.android.hybrid.jsinterface.WebPageJsInterface;
import com.jd.android.webview.WebSdk;
import com.jd.android.webview.provider.IImageLoaderProvider;
import com.jd.android.webview.provider.IWebViewProvider;
import com.jd.lib.un.scan.simple.SimpleScannerActivity;
import com.weltetia.common.share.ShareActivity;
import com.weltetia.mpaas.demo.modules.h5container.H5ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridActivityTest {
    static final String PAGE = "file:///android_asset/hybrid/jump_native_new.html";
    final Application app = RuntimeEnvironment.getApplication();

    /** Answers as the demo app's H5WebViewProvider does. */
    public static class Provider implements IWebViewProvider {
        public String getUserAgent() { return "demoapp;"; }
        public String getPhoneBasicInfo() { return "test"; }
        public String getIndexHtml() { return null; }
        public String getOpenAppScheme() { return "openapp.jpass"; }
    }

    /** An image loader whose pictures never load. */
    public static class FailingLoader implements IImageLoaderProvider {
        public void displayImage(String url, View view, ImageLoaderListener<ImageInfo> listener) {
            listener.onFailure(new Exception(url));
        }
        public void getEncodedImage(String url, ImageLoaderListener<java.io.InputStream> listener) {
            listener.onFailure(new Exception(url));
        }
    }

    @Before
    public void initSdk() {
        WebSdk.init(app, false);
        WebSdk.register(IWebViewProvider.class, Provider.class);
        WebSdk.register(IImageLoaderProvider.class, FailingLoader.class);
    }

    static HybridActivity open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HybridActivity.loadUrl(host, url, "JSSDK");
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static android.webkit.WebView view(HybridActivity a) {
        return (android.webkit.WebView) a.getMFragment().getWebView().getView();
    }

    static ShadowWebView page(HybridActivity a) {
        return shadowOf(view(a));
    }

    @SuppressWarnings("unchecked")
    static <T> T js(HybridActivity a, String name) {
        return (T) page(a).getJavascriptInterface(name);
    }

    static int shown(HybridActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void jssdkButtonOpensBridgePageWithTitleBarAndBack() {
        H5ContainerActivity h5 = Robolectric.buildActivity(H5ContainerActivity.class).setup().get();
        h5.findViewById(com.weltetia.mpaas.demo.R.id.bt_jssdk).performClick();
        Intent started = shadowOf(h5).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("JSSDK", started.getStringExtra("mTitle"));

        HybridActivity activity = open(PAGE);
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        for (String name : new String[]{"MobileNavi", "JDAppUnite", "androidUploadImg", "androidSound", "AndroidContacts", "JDHybrid", "WebPage"}) {
            assertNotNull(name, page(activity).getJavascriptInterface(name));
        }
        WebChromeClient chrome = page(activity).getWebChromeClient();
        TextView title = activity.findViewById(R.id.titleText);
        chrome.onReceivedTitle(view(activity), "JSSDK 桥接测试页面");
        assertEquals("JSSDK 桥接测试...", title.getText().toString());
        chrome.onReceivedTitle(view(activity), "");
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());

        // Back leaves full-screen video first, then goes back in the page's history, then closes.
        boolean[] hidden = {false};
        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(hidden[0]);
        page(activity).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page(activity).getGoBackInvocations());
        page(activity).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        HybridActivity closed = open(PAGE);
        closed.findViewById(R.id.title_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void naviBarFollowsThePage() throws Exception {
        HybridActivity activity = open(PAGE);
        NaviJsInterface navi = js(activity, "MobileNavi");
        navi.setTitle("导航");
        assertEquals("导航", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

        navi.configBtn("");
        navi.configBtn("{bad");
        assertEquals(View.GONE, shown(activity, R.id.web_title_more));
        navi.configBtn("{\"type\":\"custom\",\"title\":\"商品页\",\"jump\":\"https://shop.example/item\",\"display\":\"show\"}");
        assertEquals(View.VISIBLE, shown(activity, R.id.web_title_more));
        navi.configBtn("{\"type\":\"hidemore\"}");
        assertEquals(View.GONE, shown(activity, R.id.web_title_more));
        assertEquals(View.GONE, shown(activity, R.id.web_title_share));

        navi.operateGoBackBtn("{\"isShow\":false}");
        assertEquals(View.GONE, shown(activity, R.id.title_back));
        assertEquals(View.GONE, shown(activity, R.id.title_close));
        navi.resetBtnSince610("");
        assertEquals(View.VISIBLE, shown(activity, R.id.title_back));
        assertEquals(View.VISIBLE, shown(activity, R.id.title_close));
        navi.configBtnSince610("1");
        assertEquals(View.GONE, shown(activity, R.id.title_back));

        View bar = activity.findViewById(R.id.app_bar);
        TextView title = activity.findViewById(R.id.titleText);
        navi.setNaviBackground("{\"naviIcon\":\"2\",\"backgroundColor\":\"#3F6FD8\"}");
        assertEquals(Color.parseColor("#3F6FD8"), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        navi.setNaviBackground("{\"naviIcon\":\"3\",\"backgroundColor\":\"#000000\"}");
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // A picture that fails to load leaves the colour as the bar's background.
        navi.setNaviBackground("{\"naviIcon\":\"1\",\"pic\":\"https://shop.example/bar.png\",\"backgroundColor\":\"#FF8800\"}");
        for (int i = 0; i < 100 && ((ColorDrawable) bar.getBackground()).getColor() != Color.parseColor("#FF8800"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Color.parseColor("#FF8800"), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.BLACK, title.getCurrentTextColor());

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        navi.showNativeBarcodeScan("cb");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(18, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "https://shop.example/'qr"));
        assertEquals("javascript:cb('https://shop.example/\\'qr');", page(activity).getLastEvaluatedJavascript());
    }

    static ListView openMenu(HybridActivity activity) {
        activity.findViewById(R.id.web_title_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.listview);
    }

    @Test
    public void moreMenuOpensCustomItems() {
        HybridActivity activity = open(PAGE);
        NaviJsInterface navi = js(activity, "MobileNavi");
        navi.configBtn("{\"type\":\"custom\",\"title\":\"商品页\",\"jump\":\"https://shop.example/item\",\"display\":\"show\"}");
        navi.configBtn("{\"type\":\"custom\",\"title\":\"M页\",\"jump\":\"openapp.jpass://virtual?params={%22des%22:%22m%22,%22url%22:%22https://shop.example/m%22}\",\"display\":\"show\"}");
        ListView list = openMenu(activity);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("https://shop.example/item", item.getStringExtra("mUrl"));

        openMenu(activity).performItemClick(null, 1, 1);
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/m", jump.getStringExtra("mUrl"));
        assertEquals("M页", jump.getStringExtra("mTitle"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageSetsShareAndClosesOrReloads() {
        HybridActivity activity = open(PAGE);
        HybridJsInterface hybrid = js(activity, "JDHybrid");
        assertEquals(View.GONE, shown(activity, R.id.web_title_share));
        hybrid.setShareInfo("{\"title\":\"JSSDK\",\"content\":\"分享测试\",\"url\":\"https://shop.example/s\",\"channel\":\"CopyURL\",\"callback\":\"cb\"}");
        assertEquals(View.VISIBLE, shown(activity, R.id.web_title_share));
        activity.findViewById(R.id.web_title_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".ACTION_SHARE_UTIL_ACTIVITY", share.getAction());
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        assertEquals("javascript:cb('{\"result\":\"complete\",\"channel\":\"CopyURL\"}');", page(activity).getLastEvaluatedJavascript());

        hybrid.setShareBtn("pageShare");
        activity.findViewById(R.id.web_title_share).performClick();
        assertEquals("javascript:pageShare('');", page(activity).getLastEvaluatedJavascript());
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebPageJsInterface webPage = js(activity, "WebPage");
        webPage.reload();
        assertEquals(1, page(activity).getReloadInvocations());
        webPage.close();
        assertTrue(activity.isFinishing());
    }
}
