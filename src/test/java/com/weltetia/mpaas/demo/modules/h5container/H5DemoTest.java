/*
 * Covers the web-container demo screens: the JS bridge buttons, the fragment's scrolling and data
 * loading, and the document reader reached from the file picker. Each test builds an activity,
 * finds its MFragment in R.id.testContainer through fragment(), and inspects the WebView's shadow
 * via page(), which records loaded URLs, evaluated script and load data instead of rendering. The
 * reader flows go through started(), which takes the intent the flow fired and builds the reader
 * from it, and shown() reads the reader's first text.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.android.webview.WebSdk;
import com.jd.android.webview.ui.FileDisplayActivity;
import com.jd.android.webview.ui.MFragment;
import com.weltetia.mpaas.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5DemoTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initSdk() {
        // The web SDK is set up before every test, ahead of any activity that hosts its fragment.
        WebSdk.init(app, false);
    }

    static ShadowWebView page(MFragment f) {
        // The fragment's web view wrapper hands out the platform WebView from getView(); the cast
        // fails if it holds another view type.
        return shadowOf((android.webkit.WebView) f.getWebView().getView());
    }

    static MFragment fragment(androidx.fragment.app.FragmentActivity a) {
        return (MFragment) a.getSupportFragmentManager().findFragmentById(R.id.testContainer);
    }

    @Test
    public void javaAndJsCallEachOther() throws Exception {
        TestJsAndroidActivity activity = Robolectric.buildActivity(TestJsAndroidActivity.class).setup().get();
        ShadowWebView page = page(fragment(activity));
        assertEquals("file:///android_asset/h5container/test_js_android.html", page.getLastLoadedUrl());
        String html;
        // The shadow WebView runs no script, so the bundled page is read as text to check that
        // each function the buttons call is defined there.
        try (InputStream in = app.getAssets().open("h5container/test_js_android.html")) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        int[] buttons = {R.id.one, R.id.two, R.id.three, R.id.four};
        String[] calls = {"callByAndroid()", "callByAndroidOneParam(\"你好\")",
                "callByAndroidMoreParams(\"one\",\"two\",\"three\")", "callByAndroidInteraction(\"你好js\")"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click must have evaluated exactly the call with the javascript: prefix; the
            // second button, for example, gives javascript:callByAndroidOneParam("你好").
            assertEquals("javascript:" + calls[i], page.getLastEvaluatedJavascript());
            // The function name is the call up to its first parenthesis, so "callByAndroid()" is
            // looked up as "function callByAndroid".
            assertTrue(html.contains("function " + calls[i].substring(0, calls[i].indexOf('('))));
        }
        ((ToastJsInterface) page.getJavascriptInterface("OBJ")).showToast("你好js");
        assertEquals("Hi ~你好js", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentScreensScrollAndLoadSource() {
        TestMFragmentActivity scroll = Robolectric.buildActivity(TestMFragmentActivity.class).setup().get();
        assertEquals("https://www.iqiyi.com/", page(fragment(scroll)).getLastLoadedUrl());
        // Three clicks of the scroll button must move the web view's first child below zero
        // scroll.
        for (int i = 0; i < 3; i++) {
            scroll.findViewById(R.id.bt_m_ws).performClick();
        }
        assertTrue(fragment(scroll).getWebView().getChildAt(0).getScrollY() > 0);

        TestMFragmentLoadSourceActivity source = Robolectric.buildActivity(TestMFragmentLoadSourceActivity.class).setup().get();
        EditText input = source.findViewById(R.id.et_data);
        source.findViewById(R.id.load).performClick();
        // The first load passes the field's initial text; after clearing, an empty string must
        // still be passed on as the data.
        assertEquals(input.getText().toString(), page(fragment(source)).getLastLoadData().data);
        input.setText("");
        source.findViewById(R.id.load).performClick();
        assertEquals("", page(fragment(source)).getLastLoadData().data);
    }

    /** The demo's file button: it copies the bundled files, then the dialog item opens one. */
    static FileDisplayActivity pick(Application app, H5ContainerActivity h5, int item) {
        h5.findViewById(R.id.bt_openfile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return started(app);
    }

    static FileDisplayActivity display(Application app, String path) {
        FileDisplayActivity.display(path);
        return started(app);
    }

    static FileDisplayActivity started(Application app) {
        // Throws a NullPointerException if the flow started no activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The flag check is made for every reader launch, and the same intent then builds the
        // reader so its extras reach it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
    }

    static String shown(FileDisplayActivity activity) {
        // Walks documentReaderView to its first child's first child, which must be a TextView; a
        // change in the reader's layout breaks this chain.
        return ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity
                .findViewById(com.jd.android.webview.R.id.documentReaderView)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void filesOpenInTheReader() throws Exception {
        H5ContainerActivity h5 = Robolectric.buildActivity(H5ContainerActivity.class).setup().get();
        String[] names = {"test.docx", "test.txt", "test.xlsx", "test.pptx", "test.pdf"};
        for (int i = 0; i < names.length; i++) {
            // Dialog item i must open names[i], so the dialog lists the files in this array's
            // order: item 0 opens test.docx.
            assertEquals(names[i], shown(pick(app, h5, i)));
        }

        // A zip file is not opened and only the failure toast appears; an empty path makes the
        // reader finish at once.
        display(app, app.getFilesDir() + "/test.zip");
        assertEquals("文件打开失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(display(app, "").isFinishing());
    }
}
