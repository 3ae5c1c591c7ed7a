/*
 * Loads an image file scaled down toward screen size and turned upright by its EXIF rotation, and
 * computes the scale that fits a bitmap on screen. getFitSampleBitmap does a bounds-only decode,
 * asks getFitInSampleSize for a subsampling factor based on the rotation-adjusted size, decodes
 * for real with that factor, then rotates the result if the rotation is not zero.
 */
package com.jd.lib.unification.album.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.weltetia.common.ScreenUtils;

public class BitmapUtil {
    public static Bitmap getFitSampleBitmap(Context context, String path) {
        if (path == null) return null;
        int degree = ExifUtil.readPictureDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds pass that cannot read the file leaves outWidth and outHeight at -1, so this
        // returns null instead of decoding.
        if (options.outHeight < 0 || options.outWidth < 0) {
            return null;
        }
        options.inSampleSize = getFitInSampleSize(context, options, degree);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return degree != 0 ? rotateBitmap(bitmap, degree) : bitmap;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
            matrix, true);
    }

    private static int getFitInSampleSize(Context context, BitmapFactory.Options options, int degree) {
        int inSampleSize = 1;
        int realWidth = options.outWidth;
        int realHeight = options.outHeight;
        // At 90 or 270 degrees the picture is shown rotated, so width and height are swapped
        // before they are compared with the screen.
        if (degree == 90 || degree == 270) {
            realWidth = options.outHeight;
            realHeight = options.outWidth;
        }
        int displayWidth = ScreenUtils.getScreenWidth(context);
        int displayHeight = ScreenUtils.getScreenHeight(context);

        boolean shouldResize = realWidth > displayWidth || realHeight > displayHeight;

        if (shouldResize) {
            // Example: 4000x3000 at 0 degrees on a 1080x1920 screen gives round(3.70)=4 and
            // round(1.56)=2, so 4; because of rounding, an image only slightly larger than the
            // screen can still get 1.
            int widthRatio = Math.round((float) realWidth / (float) displayWidth);
            int heightRatio = Math.round((float) realHeight / (float) displayHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    /**
     * Returns the smaller of the two screen-to-bitmap ratios so the whole bitmap fits; a 540x960
     * bitmap on a 1080x1920 screen gives 2.0.
     */
    public static float getScale(Context context, Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        //计算缩放
        float scaleWidth = (float) ScreenUtils.getScreenWidth(context) / width;
        float scaleHeight = (float) ScreenUtils.getScreenHeight(context) / height;
        return Math.min(scaleHeight, scaleWidth);
    }
}
