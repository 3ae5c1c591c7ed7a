/*
 * Exercises the QR scanner screens under Robolectric with native graphics. The tests cover
 * generating a code from typed text, decoding it back from a picked image, decoding fake camera
 * preview frames, and the main menu's permission request and navigation. Results arrive
 * asynchronously, so each test polls the main looper for at most 100 rounds of 50 ms. It waits for
 * a toast, a drawable, a tip change or the activity finishing. Camera frames are built by frame at
 * the shadow camera's preview size, and QR bitmaps come from the encoder so the expected text is
 * known.
 */
package com.jd.android.qrcode.scanner.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.jd.android.qrcode.scanner.encode.QRCodeEncoder;
import com.jd.lib.un.scan.simple.SimpleScannerActivity;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.scanner.GenerateQRCodeActivity;
import com.weltetia.mpaas.demo.modules.scanner.ScannerActivity;
import com.weltetia.mpaas.demo.modules.scanner.ScannerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

    /** Runs the main looper until the background decoding has answered with a toast. */
    static String awaitToast() throws InterruptedException {
        // Stops at the first toast it sees, so callers reset ShadowToast beforehand in order to
        // wait for a new toast rather than an older one.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** An NV21 preview frame of the camera's size: the bitmap's luminance, or a flat grey. */
    static byte[] frame(Camera camera, Bitmap code, int grey) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
        // so a 4x2 preview needs 12 bytes. Only the first 8 of those are written, and the chroma
        // bytes stay 0.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels inside the bitmap take its colour and all others take the grey level. The
                // red channel is used as luminance, which holds for the black, white and grey
                // pixels used here.
                int c = code != null && x < code.getWidth() && y < code.getHeight() ? code.getPixel(x, y) : Color.rgb(grey, grey, grey);
                data[y * size.width + x] = (byte) Color.red(c);
            }
        }
        return data;
    }

    @Test
    public void generatesQrCodeFromTypedText() throws Exception {
        // Clicking generate with an empty input only shows the empty-input toast.
        GenerateQRCodeActivity activity = Robolectric.buildActivity(GenerateQRCodeActivity.class).setup().get();
        activity.findViewById(R.id.bt_generate_qrcode).performClick();
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_input)).setText("https://shop.example/扫码");
        activity.findViewById(R.id.bt_generate_qrcode).performClick();
        ImageView qr = activity.findViewById(R.id.iv_qrcode);
        // The QR bitmap is set on the image view asynchronously, so the looper is idled until a
        // drawable appears.
        for (int i = 0; i < 100 && qr.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        File file = new File(activity.getCacheDir(), "qr.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

        // The picked image is decoded back to the typed text; an image with no code fails.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ShadowToast.reset();
        // The photo button starts an ACTION_PICK for a result. Returning the saved file's URI
        // makes the scanner decode it and toast the prefixed text.
        scanner.findViewById(R.id.bt_photo_picker).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("扫描结果: https://shop.example/扫码", awaitToast());

        // A blank 100x100 image overwrites the file, and decoding it produces the error toast
        // instead of a result.
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        ShadowToast.reset();
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("打开相机出错", awaitToast());
    }

    @Test
    public void scansCameraFramesAndWarnsInTheDark() throws Exception {
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        QRCodeScanView scanView = controller.get().findViewById(R.id.qrcode_scanner);
        // The scan view's camera field is read directly so preview frames can be pushed in through
        // the shadow camera.
        Camera camera = scanView.camera;
        ShadowCamera shadowCamera = shadowOf(camera);
        String tip = scanView.getScanBoxView().getTipText();
        assertEquals("将二维码放入框内，即可自动扫描", tip);

        // A flat frame at grey level 10 makes the view append a darkness warning line to its tip
        // text.
        shadowCamera.invokePreviewCallback(frame(camera, null, 10));
        for (int i = 0; i < 100 && scanView.getScanBoxView().getTipText().equals(tip); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(tip + "\n环境过暗，请打开闪光灯", scanView.getScanBoxView().getTipText());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // A code as large as the shorter preview side, on a bright background of 200, is decoded,
        // and the tip goes back to its original text.
        shadowCamera.invokePreviewCallback(frame(camera, QRCodeEncoder.createQRCode("JD-12345", Math.min(size.width, size.height)), 200));
        assertEquals("扫描结果: JD-12345", awaitToast());
        assertEquals(tip, scanView.getScanBoxView().getTipText());

        // Tearing down the activity releases the camera and clears the field.
        controller.pause().stop().destroy();
        assertTrue(shadowCamera.isReleased());
        assertNull(scanView.camera);
    }

    @Test
    public void simpleScannerReturnsTheText() {
        ActivityController<SimpleScannerActivity> controller = Robolectric.buildActivity(SimpleScannerActivity.class).setup();
        // The camera belongs to the BaseScanView that is the parent of the preview view, which is
        // found in the window by its resource id.
        Camera camera = ((BaseScanView) controller.get().getWindow().getDecorView().findViewById(com.jd.android.qrcode.scanner.ResourceIds.ViewIds.qrcode_scanner_camera_preview).getParent()).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(camera, QRCodeEncoder.createQRCode("scan-me", Math.min(size.width, size.height)), 200));
        // A successful decode finishes the activity, so the looper is idled until it is finishing.
        // Only then are the result code and the scanResult extra checked.
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("scan-me", shadowOf(controller.get()).getResultIntent().getStringExtra("scanResult"));
    }

    @Test
    public void mainScreenAsksPermissionsThenOpensScreens() {
        Application app = RuntimeEnvironment.getApplication();
        ScannerMainActivity activity = Robolectric.buildActivity(ScannerMainActivity.class).setup().get();
        // Setup requests the camera and storage read permissions together. Answering 0 for the
        // first and -1 for the second makes the toast name the denied storage permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, -1});
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE + "权限被拒绝", ShadowToast.getTextOfLatestToast());

        // Each button starts its own screen, and the action bar title comes from the module's name
        // string.
        activity.findViewById(R.id.bt_goto_scanner).performClick();
        assertEquals(ScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.bt_generate_qrcode).performClick();
        assertEquals(GenerateQRCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.scanner_module_name), ((android.widget.TextView) activity.findViewById(R.id.actionbar_title)).getText());
    }
}
