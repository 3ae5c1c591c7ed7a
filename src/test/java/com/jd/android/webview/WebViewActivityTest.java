package com.jd.android.webview;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.ui.WebViewActivity;
import com.jd.android.webview.web.IJsInterface;
import com.weltetia.mpaas.demo.modules.h5container.TestOpenAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    WebViewActivity open(String url) {
        WebSdk.init(app, false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.loadUrl(host, url, null);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static android.webkit.WebView systemView(MFragment f) {
        return (android.webkit.WebView) f.getWebView().getView();
    }

    @Test
    public void opensPageUnderToolbarWithMenuAndHistory() {
        String url = "https://shop.example/item.html";
        WebViewActivity activity = open(url);
        TextView title = activity.findViewById(R.id.tv_webview_title);
        assertEquals("加载中...", title.getText());
        ShadowWebView page = shadowOf(systemView(activity.getMFragment()));
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(page.getWebChromeClient() != null && page.getWebViewClient() != null);
        page.getWebChromeClient().onReceivedTitle(systemView(activity.getMFragment()), "商品");
        assertEquals("商品", title.getText());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.text1));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.button2));
        assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.button3));
        assertEquals(1, page.getReloadInvocations());

        // A 404 replaces the page body; back goes back in the page history, then closes.
        page.getWebViewClient().onReceivedError(systemView(activity.getMFragment()), 404, "Not Found", url);
        assertEquals("javascript:document.body.innerHTML=\"Page NO FOUND！\"", page.getLastLoadedUrl());
        page.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyWithoutUrlShowsNoToast() {
        WebViewActivity activity = open("");
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.button2));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void urlCheckersSendOtherSchemesOutAndOpenTheApp() {
        WebViewActivity activity = open("file:///android_asset/h5container/test_openapp.html");
        android.webkit.WebView view = systemView(activity.getMFragment());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/app.apk"));
        assertEquals("https://shop.example/app.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // The bundled page's open-app link reaches TestOpenAppActivity through its intent filter.
        assertTrue(client.shouldOverrideUrlLoading(view, "openapp.jpass://h5container/openapp?from=h5"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(TestOpenAppActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TestOpenAppActivity openApp = Robolectric.buildActivity(TestOpenAppActivity.class, link).setup().get();
        assertEquals("接收的数据:\nScheme: openapp.jpass\nhost: h5container\nparams: openapp",
                ((TextView) openApp.findViewById(com.weltetia.mpaas.demo.R.id.tv_data)).getText().toString());
    }

    public static class Named implements IJsInterface {
        @Override
        public String getName() {
            return "named";
        }
    }

    @Test
    public void globalRegistrationsReachPages() {
        IJsInterface js = new Named();
        WebSdk.addJavascriptInterface(js);
        try {
            WebViewActivity activity = open("https://shop.example/");
            ShadowWebView page = shadowOf(systemView(activity.getMFragment()));
            assertSame(js, page.getJavascriptInterface("named"));
            WebSdk.removeJavascriptInterface(js);
            assertNull(page.getJavascriptInterface("named"));
        } finally {
            WebSdk.removeJavascriptInterface(js);
        }
    }
}
