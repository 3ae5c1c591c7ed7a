/*
 * Tests H5ImageLoaderProvider against a local MockWebServer that serves one generated PNG at
 * /logo.png and 404 for every other path. One test calls displayImage directly and waits for its
 * listener; the other opens a WebViewActivity and asks that page's WebViewClient to intercept an
 * image request, which goes through the provider registered in setUp. setUp repeats the app's
 * start order, ContextUtils.init then WebSdk.init, before registering the provider.
 */
package com.weltetia.mpaas.demo.modules.h5container.provider;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;

import com.jd.android.webview.WebSdk;
import com.jd.android.webview.provider.IImageLoaderProvider;
import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.ui.WebViewActivity;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5ImageLoaderProviderTest {
    final Application app = RuntimeEnvironment.getApplication();
    final MockWebServer server = new MockWebServer();
    /**
     * PNG encoding of a 40x30 bitmap built in setUp; it is the logo body, and the intercept test
     * compares the response bytes with it.
     */
    byte[] png;

    @Before
    public void setUp() throws Exception {
        // As the app's start does: MyApp keeps the context, AppInitializerImpl sets up the web SDK.
        ContextUtils.init(app);
        WebSdk.init(app, true);
        // Maps the image loader interface to the class under test, so the SDK's pages load images
        // through it.
        WebSdk.register(IImageLoaderProvider.class, H5ImageLoaderProvider.class);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // A dispatcher answers by path, so any number of requests in any order get the same reply,
        // unlike a queue of canned responses.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/logo.png")) {
                    return new MockResponse().setResponseCode(404);
                }
                MockResponse response = new MockResponse().setHeader("Content-Type", "image/png");
                // A HEAD answer carries the headers only, as a web server's does.
                return request.getMethod().equals("HEAD") ? response.setHeader("Content-Length", png.length)
                        : response.setBody(new Buffer().write(png));
            }
        });
        // Started after the dispatcher is set, so the first request already sees it; server.url()
        // also needs a started server.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls by sleeping 25 ms and idling the main looper until the listener fills box[0], or for
     * 200 rounds (about 5 s). On timeout it returns quietly, and the caller's cast or assertion
     * fails instead.
     */
    static void await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 200 && box[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void displaysImageWithItsSizeAndFailsOnBadUrl() throws Exception {
        ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the anonymous listener hand its result to the test thread:
        // ImageInfo on success, the Throwable on failure.
        final Object[] box = new Object[1];
        IImageLoaderProvider.ImageLoaderListener<IImageLoaderProvider.ImageInfo> listener = new IImageLoaderProvider.ImageLoaderListener<IImageLoaderProvider.ImageInfo>() {
            @Override
            public void onSuccess(IImageLoaderProvider.ImageInfo info) {
                box[0] = info;
            }

            @Override
            public void onFailure(Throwable throwable) {
                box[0] = throwable;
            }
        };
        new H5ImageLoaderProvider().displayImage(server.url("/logo.png").toString(), view, listener);
        await(box);
        IImageLoaderProvider.ImageInfo info = (IImageLoaderProvider.ImageInfo) box[0];
        // 40 and 30 are the dimensions of the bitmap made in setUp, so the info reports the
        // decoded image's pixels.
        assertEquals(40, info.width);
        assertEquals(30, info.height);
        assertNotNull(view.getDrawable());

        // Cleared so await waits for the second call's own answer rather than returning at once on
        // the first result.
        box[0] = null;
        new H5ImageLoaderProvider().displayImage(server.url("/missing.png").toString(), view, listener);
        await(box);
        assertTrue(box[0] instanceof Throwable);
    }

    /**
     * A sub-resource GET with no headers, enough for shouldInterceptRequest to look at the URL.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void pageImagesComeThroughTheRegisteredProvider() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.loadUrl(host, server.url("/page.html").toString(), "图片");
        // loadUrl only fires an intent from the host, so the activity is built from the next
        // intent its shadow recorded.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        MFragment fragment = activity.getMFragment();
        android.webkit.WebView view = (android.webkit.WebView) fragment.getWebView().getView();
        // Called directly on the client the fragment installed, as the WebView would call it for
        // an image on the page.
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request(server.url("/logo.png").toString()));
        assertEquals("image/png", response.getMimeType());
        try (InputStream in = response.getData()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        // A 404 image gives null, which a WebView takes as not intercepted.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request(server.url("/missing.png").toString())));
    }
}
