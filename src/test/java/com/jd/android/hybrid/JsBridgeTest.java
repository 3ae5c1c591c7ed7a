/*
 * Drives the hybrid page's JavaScript bridge objects directly under Robolectric and checks what
 * each one writes back to the page. Each test fetches a bridge by its page-side name through
 * js(activity, name) and calls its methods as page script would. It then reads the callback script
 * the bridge evaluated through lastJs, answer or awaitAnswer, which unquote the single-quoted
 * argument. Calls that start another screen are completed by taking the started intent from the
 * activity's shadow and feeding a result back with receiveResult, and only then does their
 * callback appear. Real PNG files are written into the app's files directory so the bridges read
 * genuine bitmaps and sizes.
 */
package com.jd.android.hybrid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.jsinterface.AppUniteJsInterface;
import com.jd.android.hybrid.jsinterface.ContactsJsInterface;
import com.jd.android.hybrid.jsinterface.SoundJsInterface;
import com.jd.android.hybrid.jsinterface.UploadImgJsInterface;
import com.jd.android.qrcode.scanner.encode.QRCodeEncoder;
import com.jd.android.webview.WebSdk;
import com.jd.android.webview.provider.IWebViewProvider;
import com.weltetia.mpaas.demo.modules.h5container.provider.H5WebViewProvider;
import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.jd.android.hybrid.HybridActivityTest.js;
import static com.jd.android.hybrid.HybridActivityTest.open;
import static com.jd.android.hybrid.HybridActivityTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsBridgeTest {
    final Application app = RuntimeEnvironment.getApplication();
    HybridActivity activity;

    /**
     * Runs before each test. The SDK is initialised and the web view provider is registered before
     * the shared test page is opened, so every test starts from a fresh activity built with that
     * provider.
     */
    @Before
    public void openPage() {
        WebSdk.init(app, false);
        WebSdk.register(IWebViewProvider.class, H5WebViewProvider.class);
        activity = open(HybridActivityTest.PAGE);
    }

    /**
     * Returns the last script the page's web view evaluated, or null if none has been evaluated
     * yet; the sound test relies on that null.
     */
    String lastJs() {
        return page(activity).getLastEvaluatedJavascript();
    }

    /** The value a callback fn('value') got, as the page reads the string literal. */
    String answer(String fn) {
        String js = lastJs();
        assertTrue(js, js.startsWith("javascript:" + fn + "('"));
        // The offset 13 skips "javascript:" (11 characters) plus "('", and cutting 3 characters
        // from the end drops "');". For "javascript:cb('true');" with fn "cb", this keeps the
        // characters from 15 up to the length minus 3, which gives true. The two replaces then
        // undo the escaping of quotes and backslashes.
        return js.substring(fn.length() + 13, js.length() - 3).replace("\\'", "'").replace("\\\\", "\\");
    }

    /**
     * Polls for up to 100 rounds of 50 ms, idling the main looper each round so callbacks posted
     * by background work can run, until a script for fn appears. It then reads the script as
     * answer does, which fails the test if none came. A script for the same fn left over from an
     * earlier call matches at once, so callers must clear it first.
     */
    String awaitAnswer(String fn) throws InterruptedException {
        for (int i = 0; i < 100 && (lastJs() == null || !lastJs().startsWith("javascript:" + fn)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return answer(fn);
    }

    /**
     * Writes a solid red PNG of the given size and returns the file, giving the bridges real pixel
     * dimensions and a real byte length to report.
     */
    File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void appUniteAnswersDeviceFacts() {
        AppUniteJsInterface unite = js(activity, "JDAppUnite");
        unite.getIsAndroid("cb");
        assertEquals("true", answer("cb"));
        // Once a connected Wi-Fi network is set as active, the network type answers wifi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        unite.getNetWorkType("cb");
        assertEquals("wifi", answer("cb"));
        unite.getAppVersion("cb");
        assertTrue(answer("cb").matches("\\d+"));
        unite.getPhoneBasicInfo("cb");
        assertEquals("test", answer("cb"));
        // The udid must be a real value, neither empty nor the text null, and it must be the same
        // on a second call.
        unite.getUdid("cb");
        String udid = answer("cb");
        assertFalse(udid.isEmpty() || "null".equals(udid));
        unite.getUdid("cb");
        assertEquals(udid, answer("cb"));
    }

    @Test
    public void uploadImgEncodesDecodesAndPicks() throws Exception {
        UploadImgJsInterface upload = js(activity, "androidUploadImg");
        File a = picture("a.png", 400, 300), b = picture("b.png", 200, 100);
        Bitmap qr = QRCodeEncoder.createQRCode("https://shop.example/qr", 300);
        File qrFile = new File(app.getFilesDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qrFile)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The QR image first goes in as a base64 data URL. Decoding answers asynchronously, hence
        // awaitAnswer.
        String base64 = Base64.encodeToString(java.nio.file.Files.readAllBytes(qrFile.toPath()), Base64.NO_WRAP);
        upload.getImageQRCode("{\"url\":\"data:image/png;base64," + base64 + "\"}");
        assertEquals("https://shop.example/qr", awaitAnswer("androidGetImageQRCodeCallBack"));
        // Loading an empty script overwrites the last evaluated script, so the following
        // awaitAnswer cannot match the previous QR answer.
        activity.getMFragment().loadJs("");
        upload.getImageQRCode("{\"type\":\"url\",\"url\":\"" + Uri.fromFile(qrFile) + "\"}");
        assertEquals("https://shop.example/qr", awaitAnswer("androidGetImageQRCodeCallBack"));
        // An empty argument answers with an empty string straight away, so no waiting is needed.
        upload.getImageQRCode("");
        assertEquals("", answer("androidGetImageQRCodeCallBack"));
        // The encoded text contains an apostrophe, which must reach the page escaped with a
        // backslash inside the single-quoted literal.
        try (FileOutputStream out = new FileOutputStream(qrFile)) {
            QRCodeEncoder.createQRCode("https://shop.example/?q=it's", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.getMFragment().loadJs("");
        upload.getImageQRCode("{\"type\":\"url\",\"url\":\"" + Uri.fromFile(qrFile) + "\"}");
        awaitAnswer("androidGetImageQRCodeCallBack");
        assertEquals("javascript:androidGetImageQRCodeCallBack('https://shop.example/?q=it\\'s');", lastJs());

        // With no arguments the album opens with request code 17 and allows 9 picks. Passing
        // multiple 0 cuts that to 1, and mediaType 1 sets loadCameraOrVideo to 1.
        upload.imageUpload();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(17, album.requestCode);
        assertEquals(9, ((AlbumParam) album.intent.getParcelableExtra("albumParam")).canSelectMediaCount);
        upload.imageUpload("{\"multiple\":0,\"mediaType\":1}");
        album = shadowOf(activity).getNextStartedActivityForResult();
        AlbumParam param = album.intent.getParcelableExtra("albumParam");
        assertEquals(1, param.canSelectMediaCount);
        assertEquals(1, param.loadCameraOrVideo);
        // One image and one video are returned under the extra key the bridge reads. The answer is
        // a JSON array in which the image carries its canonical path, byte size and pixel size,
        // while the video entry has no picture dimensions.
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(a.getPath(), 0, true, "image/png"));
        picked.add(new LocalMedia(b.getPath(), 3000, true, "video/mp4"));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selcteMedias", picked));
        JSONArray media = new JSONArray(answer("imageSrc"));
        JSONObject image = media.getJSONObject(0);
        assertEquals(a.getCanonicalPath(), image.getString("address"));
        assertEquals("image", image.getString("type"));
        assertEquals(a.length(), image.getLong("fileSize"));
        assertEquals(400, image.getInt("picWide"));
        assertEquals(300, image.getInt("picHigh"));
        assertEquals("video", media.getJSONObject(1).getString("type"));
        assertFalse(media.getJSONObject(1).has("picWide"));

        // The camera permission is granted first so that openCamera starts the recorder with
        // request code 19. Return state 101 with a photoPath is reported as an image, here b at
        // 200 pixels wide.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        upload.openCamera("{\"mediaType\":0}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoRecorderActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(19, camera.requestCode);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("videoRecordReturnState", 101).putExtra("photoPath", b.getPath()));
        JSONObject photo = new JSONObject(answer("androidOpenCameraCallBack"));
        assertEquals("image", photo.getString("type"));
        assertEquals(200, photo.getInt("picWide"));

        // Only what was picked or shot is read back: c was neither.
        File c = picture("c.png", 100, 100);
        // With ratio 0.5 each image is scaled by half: a at 400x300 comes back 200 wide, and b at
        // 200x100 comes back 50 high. The unpicked c is dropped, which leaves 2 entries in the
        // order they were requested.
        upload.getImageBase64("{\"filesAddress\":[\"" + image.getString("address") + "\",\"" + c + "\",\""
                + photo.getString("address") + "\"],\"ratio\":0.5}");
        JSONArray images = new JSONArray(awaitAnswer("androidGetImageBase64CallBack"));
        assertEquals(2, images.length());
        byte[] first = Base64.decode(images.getString(0), Base64.DEFAULT);
        assertEquals(200, BitmapFactory.decodeByteArray(first, 0, first.length).getWidth());
        byte[] second = Base64.decode(images.getString(1), Base64.DEFAULT);
        assertEquals(50, BitmapFactory.decodeByteArray(second, 0, second.length).getHeight());
    }

    /** The phone picker's contacts. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns one row holding a single value. That value is null when the last path segment is
         * 0 and a spaced number otherwise. Since MatrixCursor needs one value per column, the
         * projection must name exactly one column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"0".equals(uri.getLastPathSegment()) ? null : "138 0013 8000"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void soundRecordsAndContactsPickANumber() throws Exception {
        SoundJsInterface sound = js(activity, "androidSound");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Stopping before any start evaluates no script, so lastJs is still null.
        sound.stopRecord();
        assertNull(lastJs());
        // A start followed by a stop answers with a .3gp file path under the activity's external
        // cache directory.
        sound.startRecord();
        sound.stopRecord();
        String path = answer("androidStartRecordCallBack");
        assertTrue(path, path.startsWith(activity.getExternalCacheDir().getPath()) && path.endsWith(".3gp"));

        // A picker activity is given an ACTION_PICK filter for phone data so the contacts intent
        // resolves, and the fake provider is installed under the authority the returned URIs use.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("vnd.android.cursor.dir/phone_v2");
        ComponentName picker = new ComponentName("com.android.contacts", "com.android.contacts.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Robolectric.setupContentProvider(Contacts.class, "hybrid.test.contacts");
        ((ContactsJsInterface) js(activity, "AndroidContacts")).callContacts("onContact");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20, pick.requestCode);
        // The number is answered with its spaces removed.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://hybrid.test.contacts/1")));
        assertEquals("javascript:onContact('13800138000');", lastJs());
        ((ContactsJsInterface) js(activity, "AndroidContacts")).callContacts("onContact");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A contact with no number evaluates no new callback, so lastJs still holds the first
        // answer.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://hybrid.test.contacts/0")));
        assertEquals("javascript:onContact('13800138000');", lastJs());
    }
}
