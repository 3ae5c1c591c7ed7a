/*
 * Crops a bitmap on a background thread to the part lying under an on-screen crop rectangle,
 * optionally masks it to an oval, and reports back on the main thread. doInBackground validates
 * the inputs and returns any failure as a Throwable instead of throwing it. crop maps the view
 * rectangles to bitmap pixels by dividing by the current scale. onPostExecute hands either the
 * result bitmap or the Throwable to the callback.
 */
package com.jd.lib.unification.album.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.jd.lib.unification.album.mInterface.BitmapCropCallback;
import com.jd.lib.unification.album.view.CropOverlayView;

public class BitmapCropTask extends AsyncTask<Void, Void, Throwable> {

    private static final String TAG = "BitmapCropTask";

    /**
     * The crop rect and image rect share view coordinates; the image rect's top-left corner is the
     * bitmap's origin.
     */
    private final RectF mCropRect;
    private final RectF mCurrentImageRect;
    private final BitmapCropCallback mCropCallback;

    private Bitmap mViewBitmap;
    private Bitmap mResultBitmap;
    /**
     * This holds view pixels per bitmap pixel and divides every view distance in crop.
     */
    private float mCurrentScale;

    private int mCroppedImageWidth, mCroppedImageHeight;

    private int cropOffsetX;
    private int cropOffsetY;

    private CropOverlayView.CropShape cropShape ;

    public BitmapCropTask(Bitmap viewBitmap, RectF cropRect, RectF currentImageRect, float currentScale, CropOverlayView.CropShape cropShape,
                          BitmapCropCallback callback) {
        mViewBitmap = viewBitmap;
        mCropRect = cropRect;
        mCurrentImageRect = currentImageRect;
        mCurrentScale = currentScale;
        this.cropShape = cropShape ;
        mCropCallback = callback;
    }


    @Override
    protected Throwable doInBackground(Void... params) {
        Log.d(TAG , "doInBackground... ");
        // Input problems are returned, not thrown, so onPostExecute routes them to onCropFailure.
        if (mViewBitmap == null) {
            return new NullPointerException("ViewBitmap is null");
        } else if (mViewBitmap.isRecycled()) {
            return new NullPointerException("ViewBitmap is recycled");
        } else if (mCurrentImageRect.isEmpty()) {
            return new NullPointerException("CurrentImageRect is empty");
        }
        try {
            crop();
            // The reference to the source bitmap is dropped once the crop is done; mResultBitmap
            // holds the output.
            mViewBitmap = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return throwable;
        }
        return null;
    }

    private Bitmap crop() {
        // For example, crop left 300, image left 100 and scale 2 give offsetX (300-100)/2 = 100,
        // and a crop width of 400 gives 200 bitmap pixels.
        cropOffsetX = Math.round((mCropRect.left - mCurrentImageRect.left) /
                mCurrentScale);
        cropOffsetY = Math.round((mCropRect.top - mCurrentImageRect.top) /
                mCurrentScale);
        mCroppedImageWidth = Math.round(mCropRect.width() / mCurrentScale);
        mCroppedImageHeight = Math.round(mCropRect.height() / mCurrentScale);

        // A crop rect starting left of or above the image would give a negative offset, which
        // createBitmap rejects, so the offset is pinned to the edge.
        if (cropOffsetX < 0) {
            cropOffsetX = 0;
        }

        if (cropOffsetY < 0) {
            cropOffsetY = 0;
        }

        // If the region overruns the bitmap, it falls back to a square of the shorter side,
        // centred on the old region along the longer axis and clamped inside. For example, with an
        // 800x600 bitmap, offset 300,0 and a 600x600 region (300+600 > 800), the size becomes 600,
        // offsetX becomes 300 + 0 = 300, clamping turns it into min(300, 800-600) = 200, and
        // offsetY is 0.
        if (mViewBitmap.getWidth() < (mCroppedImageWidth + cropOffsetX) || mViewBitmap.getHeight() < (mCroppedImageHeight + cropOffsetY)) {
            int oldW = mCroppedImageWidth;
            int oldH = mCroppedImageHeight;
            mCroppedImageWidth = mCroppedImageHeight = Math.min(mViewBitmap.getWidth(), mViewBitmap.getHeight());
            if (mViewBitmap.getWidth() > mViewBitmap.getHeight()) {
                cropOffsetX = cropOffsetX + (oldW - mCroppedImageWidth) / 2;
                cropOffsetY = 0;
            } else {
                cropOffsetX = 0;
                cropOffsetY = cropOffsetY + (oldH - mCroppedImageHeight) / 2;
            }
            cropOffsetX = Math.max(0, Math.min(cropOffsetX, mViewBitmap.getWidth() - mCroppedImageWidth));
            cropOffsetY = Math.max(0, Math.min(cropOffsetY, mViewBitmap.getHeight() - mCroppedImageHeight));
        }
        Log.d(TAG  , "cropShape:" +cropShape + " cropOffsetX:" +cropOffsetX + " cropOffsetY:" +cropOffsetY +
                " mCroppedImageWidth:" + mCroppedImageWidth + " mCroppedImageHeight:" +mCroppedImageHeight +
                " bitmapWidth:" + mViewBitmap.getWidth() + " bitmapHeight:" + mViewBitmap.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(mViewBitmap, cropOffsetX, cropOffsetY,
                mCroppedImageWidth, mCroppedImageHeight);
        // For CIRCLE, the rectangular crop is replaced by its masked copy, and the rectangular
        // copy is recycled inside getCirleBitmap.
        if(cropShape == CropOverlayView.CropShape.CIRCLE){
            mResultBitmap = getCirleBitmap(bitmap);
            return mResultBitmap ;
        }
        mResultBitmap = bitmap;
        return mResultBitmap;
    }

    /**
     * This draws an anti-aliased oval filling the bitmap, then SRC_IN keeps source pixels only
     * inside that oval and leaves the rest transparent. A square input yields a circle and a
     * non-square one an ellipse. The input is recycled, so callers must not use it afterwards.
     */
    public static Bitmap getCirleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        //绘制正圆
        RectF rectF = new RectF(0f, 0f, w, h);
        canvas.drawOval(rectF, paint);
        //圆内
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return output;
    }

    @Override
    protected void onPostExecute(Throwable e) {
        // This runs on the main thread, with a null Throwable meaning success; if no callback was
        // given, the result is dropped.
        if (mCropCallback != null) {
            if (e == null) {
                mCropCallback.onBitmapCropped(mResultBitmap);
            } else {
                mCropCallback.onCropFailure(e);
            }
        }
    }
}
