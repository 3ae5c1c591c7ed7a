/*
 * Runs the camera lifecycle and a one-frame-at-a-time decode loop for a scanning view. Whichever
 * of startCamera and surfaceCreated comes second starts the preview. startScan arms a one-shot
 * preview callback; onPreviewFrame crops the frame to the scan box and decodes it on a pool
 * thread. postFrameResult, back on the main thread, reports light changes, location points and any
 * result, and re-arms the callback only after a miss. The scanning flag and camera are checked
 * both before decoding and before delivery, so stopScan or stopCamera discards work still in
 * flight.
 */
package com.jd.android.qrcode.scanner.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.jd.android.qrcode.scanner.ResourceIds;
import com.jd.android.qrcode.scanner.ScanCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A camera preview under a scan box. Preview frames and picked images are decoded off the main
 * thread by the subclass's decode; the ScanCallback hears the text (onResult), the change between
 * dark and lit surroundings (onTorchChanged), and a scan that ends with no code (onScanFinished:
 * the camera could not be opened, or an image holds no code). After a result the scan pauses until
 * startScan or resumeScan.
 */
public abstract class BaseScanView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** Average luminance under which the surroundings count as too dark. */
    private static final int DARK_LUMINANCE = 60;

    protected final SurfaceView preview;
    protected final ScanBoxView scanBoxView;
    protected ScanCallback scanListener;
    /**
     * Null while the camera is closed or could not be opened.
     */
    Camera camera;
    /**
     * surfaceReady and camera wait for each other, so the preview starts only once both the
     * surface exists and the camera is open.
     */
    private boolean surfaceReady;
    private boolean scanning;
    /**
     * Remembers the last reported light state so that onTorchChanged fires only when it changes.
     */
    private boolean dark;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.setId(ResourceIds.ViewIds.qrcode_scanner_camera_preview);
        preview.getHolder().addCallback(this);
        scanBoxView = new ScanBoxView(context, attrs);
        addView(preview);
        addView(scanBoxView);
    }

    /**
     * Decodes the luminance; the finder points it sees go to points (when not null), found or not.
     */
    protected abstract Result decode(LuminanceSource source, java.util.List<ResultPoint> points);

    public void setScanListener(ScanCallback scanListener) {
        this.scanListener = scanListener;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera, so both a throw and
            // a null end in onScanFinished.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            if (scanListener != null) {
                scanListener.onScanFinished();
            }
            return;
        }
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait screens turn the preview a quarter turn; landscape shows it unturned.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // Failures are only logged, so startCamera and surfaceCreated still return normally.
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan() {
        scanning = true;
        if (camera != null) {
            // The callback fires for a single frame and is re-armed from postFrameResult after
            // each miss, so frames are decoded one at a time unless startScan is called again
            // while a decode is running.
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void resumeScan() {
        startScan();
    }

    public void stopScan() {
        scanning = false;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    public void stopCamera() {
        // The preview callback is cleared before release, and the field is nulled because a
        // released Camera must not be used again.
        stopScan();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stopCamera();
        scanListener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            // The camera stays open, and surfaceCreated restarts the preview when the surface
            // comes back.
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        // A frame that arrives after stopScan or stopCamera is dropped, and the callback is not
        // re-armed.
        if (!scanning || camera == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        final int fw = size.width, fh = size.height, vw = getWidth(), vh = getHeight();
        // In portrait the landscape frame is turned a quarter for the screen: the frame's x runs
        // down the view and its y from the view's right edge to its left.
        final boolean turned = vh > vw && fw > fh;
        // The whole frame is decoded unless box-only decoding is on and the box has already been
        // laid out.
        final Rect crop = new Rect(0, 0, fw, fh);
        Rect r = scanBoxView.getFramingRect();
        if (scanBoxView.isOnlyDecodeScanBoxArea() && !r.isEmpty()) {
            if (turned) {
                // Integer maths multiplies before it divides. For example, a 1080x1920 view, a
                // 1920x1080 frame and a box of (340,400,740,800) give left 400*1920/1920=400, top
                // (1080-740)*1080/1080=340, right 800 and bottom 740, so the crop is
                // (400,340,800,740).
                crop.set(r.top * fw / vh, (vw - r.right) * fh / vw, r.bottom * fw / vh, (vw - r.left) * fh / vw);
            } else {
                crop.set(r.left * fw / vw, r.top * fh / vh, r.right * fw / vw, r.bottom * fh / vh);
            }
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Darkness is judged on the whole frame, not on the crop.
                boolean nowDark = averageLuminance(data, fw, fh) < DARK_LUMINANCE;
                java.util.List<ResultPoint> points = new java.util.ArrayList<>();
                // The final false means the luminance is not mirrored horizontally.
                Result result = decode(new PlanarYUVLuminanceSource(data, fw, fh, crop.left, crop.top,
                        crop.width(), crop.height(), false), points);
                final PointF[] viewPoints = new PointF[points.size()];
                for (int i = 0; i < viewPoints.length; i++) {
                    // Points come back in crop coordinates, so the crop offset is added before
                    // mapping to the view. In the turned example, frame point (960, 540) maps to
                    // (1080-540*1080/1080, 960*1920/1920) = (540, 960), the centre of the view.
                    float x = points.get(i).getX() + crop.left, y = points.get(i).getY() + crop.top;
                    viewPoints[i] = turned ? new PointF(vw - y * vw / fh, x * vh / fw)
                            : new PointF(x * vw / fw, y * vh / fh);
                }
                // Delivery moves to the main thread because the listener and scanBoxView are
                // touched there.
                postFrameResult(result, nowDark, viewPoints);
            }
        });
    }

    private void postFrameResult(final Result result, final boolean nowDark, final PointF[] points) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because stopScan or stopCamera may have run while the decode was
                // on the pool thread.
                if (!scanning || camera == null) {
                    return;
                }
                if (nowDark != dark) {
                    dark = nowDark;
                    if (scanListener != null) {
                        scanListener.onTorchChanged(dark);
                    }
                }
                // Points are replaced on every frame, and a frame with none clears the old marks.
                scanBoxView.showLocationPoints(points.length > 0 ? points : null);
                if (result != null) {
                    // The loop ends without re-arming the callback; startScan or resumeScan starts
                    // it again.
                    scanning = false;
                    if (scanListener != null) {
                        scanListener.onResult(result.getText());
                    }
                    return;
                }
                // At least two points are needed for the span to be non-zero.
                if (points.length >= 2 && scanBoxView.isAutoZoom()) {
                    zoomInIfSmall(points);
                }
                // Re-arming the callback is what moves the loop on to the next frame after a miss.
                camera.setOneShotPreviewCallback(BaseScanView.this);
            }
        });
    }

    /** Zooms the camera a step when the finder points seen span less than a third of the box. */
    private void zoomInIfSmall(PointF[] points) {
        float span = 0;
        for (PointF p : points) {
            // The span is the largest x or y distance from the first point. For example, points
            // (100,100) and (160,120) give 60, which is under a third of a 600 px box (200), so
            // the camera zooms in.
            span = Math.max(span, Math.max(Math.abs(p.x - points[0].x), Math.abs(p.y - points[0].y)));
        }
        Camera.Parameters params = camera.getParameters();
        if (span < scanBoxView.getFramingRect().width() / 3f && params.isZoomSupported()
                && params.getZoom() < params.getMaxZoom()) {
            // Each step is a fifth of the maximum zoom, at least 1, and is clamped to the maximum;
            // with a maximum of 30, zoom goes 0, 6, 12 and so on.
            params.setZoom(Math.min(params.getMaxZoom(), params.getZoom() + Math.max(1, params.getMaxZoom() / 5)));
            camera.setParameters(params);
        }
    }

    private static int averageLuminance(byte[] yuv, int width, int height) {
        long sum = 0;
        int count = 0;
        // Only the first width*height bytes are read, which is the luminance plane in the default
        // NV21 preview format; every 16th byte is sampled, and & 0xFF maps each signed byte to
        // 0..255.
        for (int i = 0; i < width * height; i += 16) {
            sum += yuv[i] & 0xFF;
            count++;
        }
        // An empty frame gives 0, which counts as dark.
        return count == 0 ? 0 : (int) (sum / count);
    }

    /**
     * Decodes the code in the image file at path; the result comes to the ScanCallback on the main
     * thread, onScanFinished when the file can't be read or holds no code.
     */
    public void decodeImage(final String path) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Bitmap bitmap = path == null ? null : loadBitmap(path);
                if (bitmap != null) {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    int[] pixels = new int[w * h];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    // A still image needs no finder points, so null is passed in place of a list.
                    result = decode(new RGBLuminanceSource(w, h, pixels), null);
                }
                final String text = result == null ? null : result.getText();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If release has cleared the listener in the meantime, nothing is
                        // delivered.
                        if (scanListener == null) {
                            return;
                        }
                        if (text != null) {
                            scanListener.onResult(text);
                        } else {
                            scanListener.onScanFinished();
                        }
                    }
                });
            }
        });
    }

    /** Reads the image scaled down to at most about 1000 px a side; null when it can't be read. */
    private static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            // This first pass fills only outWidth and outHeight, so the file is opened again for
            // the real decode. An unreadable image leaves outWidth at -1, which yields a sample
            // size of 1.
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // The sample size is the integer ratio of the longer side to 1000. A 4000x3000 photo gives
        // 4, while a side of 1999 px or less gives 1 and is decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1000);
        options.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
