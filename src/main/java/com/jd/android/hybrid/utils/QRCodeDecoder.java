/*
 * Decodes a Bitmap, or an image read from a URL, on AsyncTask's shared thread pool and passes the
 * text to the Callback. Both decode overloads end in read, which turns a missing bitmap or a
 * failed decode into "" rather than null. The callback runs on the pool thread, not the main
 * thread.
 */
package com.jd.android.hybrid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

/**
 * Reads the code in a picture with ZXing on a worker thread; the callback gets its text, or ""
 * when there is no picture or no code in it.
 */
public final class QRCodeDecoder {

    public interface Callback {
        void onResult(String result);
    }

    private final Callback callback;

    public QRCodeDecoder(Callback callback) {
        this.callback = callback;
    }

    public void decode(final Bitmap bitmap) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(read(bitmap));
            }
        });
    }

    /**
     * The picture at an http(s) or file url.
     */
    public void decode(final String url) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // If the URL cannot be opened or the stream is not a recognised image, bitmap
                // stays null and the callback still runs, receiving "".
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
                callback.onResult(read(bitmap));
            }
        });
    }

    private static String read(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // Copies the ARGB pixels row by row with stride w so that RGBLuminanceSource can work out
        // luminance; a 1000x800 picture needs an 800,000-int array.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // TRY_HARDER trades speed for a more thorough search. Any ZXing failure, such as no
            // code found, returns "".
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return "";
        }
    }
}
