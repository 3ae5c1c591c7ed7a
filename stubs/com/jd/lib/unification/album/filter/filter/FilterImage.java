/*
 * Stand-in for the album's GPUImage-based image renderer (jp.co.cyberagent GPUImage with its
 * OpenGL ES pipeline), which cannot run without a GL device. It applies a CommonFilter's colour
 * matrix to the bitmap on the CPU (android.graphics.ColorMatrix), so the filtering is real.
 */
package com.jd.lib.unification.album.filter.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class FilterImage {
    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    private Bitmap bitmap;
    private CommonFilter filter = new CommonFilter();

    void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setFilter(CommonFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return apply(bitmap, filter);
    }

    /** out = intensity * (M * in) + (1 - intensity) * in, as the GL colour matrix shader does */
    static Bitmap apply(Bitmap src, CommonFilter filter) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        float[] m = filter.getColorMatrix();
        float k = filter.getIntensity();
        float[] cm = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                cm[row * 5 + col] = k * m[row * 4 + col] + (1 - k) * (row == col ? 1 : 0);
            }
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(cm)));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }
}
