/*
 * Combines a zoomable photo view and a crop overlay, inflated from one layout, into a crop widget.
 * Styled attributes or a CropImageOption set the overlay's shape and size. After the overlay's
 * first layout it calls back here, so the photo view learns the crop rectangle and, if the shown
 * image is smaller than the box, gets a raised minimum scale. crop() takes the bounding box of the
 * photo view's current corner points and passes it, with the bitmap, crop edges, scale and shape,
 * to a BitmapCropTask that reports through the stored callback.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jd.lib.unification.album.builder.CropImageOption;
import com.jd.lib.unification.album.mInterface.BitmapCropCallback;
import com.jd.lib.unification.album.mInterface.CropOverlayViewLayoutFinishLitener;
import com.jd.lib.unification.album.task.BitmapCropTask;
import com.jd.lib.unification.album.utils.BitmapUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.LogUtil;

import java.math.BigDecimal;

public class CropImageView extends FrameLayout {
    private static final String TAG = "CropImageView";
    private Context context;
    private CropPhotoView cropPhotoView;
    private CropOverlayView cropOverlay;
    private boolean cropUI;
    private BitmapCropCallback mBitmapCropCallBack;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lib_album_crop, this, true);
        cropPhotoView = view.findViewById(R.id.photo_view);
        cropOverlay = view.findViewById(R.id.crop_overlay);
        // Overlay shape and size come from the CropImageView styleable, and the array is recycled
        // as soon as the overlay has read it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        if (a != null) {
            cropOverlay.processStyledAttributes(a);
            a.recycle();
        }

        // Runs once, after the overlay's first layout, when its edges are known; the corners
        // argument arrives as null, so the photo view's own corner array is read instead.
        cropOverlay.setCropOverlayViewLayoutFinishLitener(new CropOverlayViewLayoutFinishLitener() {
            @Override
            public void cropImageInfo(float[] mImageCorners) {
                //图片为裁剪框的宽度或者高度任意一个小的时候，处理下暂时
                cropPhotoView.setCropRect(cropOverlay.getEdges());

                // Corners are stored as x,y pairs, so width is the second corner's x minus the
                // first's and height is the third corner's y minus the second's, truncated to int.
                int imageBitmapWidth = (int) (cropPhotoView.mCurrentImageCorners[2] - cropPhotoView.mCurrentImageCorners[0]);
                int imageBitmapHeight = (int) (cropPhotoView.mCurrentImageCorners[5] - cropPhotoView.mCurrentImageCorners[3]);
                int cropWidth = (int) cropOverlay.getEdges().width();
                int cropHeight = (int) cropOverlay.getEdges().height();
                // Example: an image 400x800 against a 600x600 box gives widthScale 1.5 and
                // heightScale 0.75, and the larger, 1.5, is set as the minimum scale and applied
                // around the view centre.
                if (imageBitmapWidth < cropWidth || imageBitmapHeight < cropHeight) {
                    // A zero dimension would make the BigDecimal division throw, so that case is
                    // skipped.
                    if (imageBitmapWidth != 0 && imageBitmapHeight != 0) {
                        BigDecimal w1 = new BigDecimal(imageBitmapWidth);
                        BigDecimal w2 = new BigDecimal(cropWidth);
                        // Ratios are rounded half-up to three decimals, so 600/400 gives 1.500.
                        float widthScale = w2.divide(w1, 3, BigDecimal.ROUND_HALF_UP).floatValue();
                        BigDecimal h1 = new BigDecimal(imageBitmapHeight);
                        BigDecimal h2 = new BigDecimal(cropHeight);
                        float heighScale = h2.divide(h1, 3, BigDecimal.ROUND_HALF_UP).floatValue();
                        if (LogUtil.warnEnabled) {
                            LogUtil.debug(TAG, "widthScale " + widthScale + " heightScale " + heighScale + " curScale " + cropPhotoView.getCurrentScale());
                        }
                        float minScale = widthScale > heighScale ? widthScale : heighScale;
                        cropPhotoView.setMinScaleLevel(minScale);
                        cropPhotoView.dispatchScaleChange(minScale, cropPhotoView.getWidth() / 2f, cropPhotoView.getHeight() / 2f);
                    }
                }
            }
        });
    }

    public void setImagePath(String filePath) {
        // Null or empty paths are ignored and the current image stays; any other path is decoded
        // through BitmapUtil.getFitSampleBitmap.
        if (TextUtils.isEmpty(filePath)) return;
        setImageBitmap(BitmapUtil.getFitSampleBitmap(context, filePath));
    }

    public void setImageBitmap(Bitmap bitmap) {
        cropPhotoView.setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return cropPhotoView.getImageBitmap();
    }

    public void setCropImageOption(CropImageOption cropImageOption) {
        cropOverlay.setCropOption(cropImageOption);
    }

    /**
     * 设置是否绘制裁剪界面
     */
    public void setCropUI(boolean isCropUI) {
        cropUI = isCropUI;
        // Hiding the overlay also turns off zooming, so the view then only displays the image.
        if (isCropUI) {
            cropOverlay.setVisibility(VISIBLE);
            cropPhotoView.setScaleable(true);
        } else {
            cropOverlay.setVisibility(GONE);
            cropPhotoView.setScaleable(false);
        }
    }

    /**
     * 还原所有的缩小和放大
     */
    public void reset() {
        cropPhotoView.reset();
    }

    public void setBitmapCropCallbackListener(BitmapCropCallback listener) {
        this.mBitmapCropCallBack = listener;
    }

    /**
     * 设置回调并裁剪图片
     *
     * @param listener 回调
     */
    public void crop(BitmapCropCallback listener) {
        // Replaces any callback set earlier through setBitmapCropCallbackListener.
        this.mBitmapCropCallBack = listener;
        crop();
    }

    /**
     * 裁剪图片
     */
    public void crop() {
        float[] mImageCorners = cropPhotoView.mCurrentImageCorners;
        // Starts inverted at the infinities so that the first corner sets all four sides.
        RectF result = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Walks the corners as x,y pairs and rounds each coordinate to one decimal, so 12.34
        // becomes 12.3, before widening the box.
        for (int i = 1; i < mImageCorners.length; i += 2) {
            float x = Math.round(mImageCorners[i - 1] * 10) / 10f;
            float y = Math.round(mImageCorners[i] * 10) / 10f;
            result.left = x < result.left ? x : result.left;
            result.top = y < result.top ? y : result.top;
            result.right = x > result.right ? x : result.right;
            result.bottom = y > result.bottom ? y : result.bottom;
        }
        Log.d(TAG, "  crop image corners " + result.left + " : " + result.top + " : " + result.right + " : " + result.bottom);
        // Makes left not exceed right and top not exceed bottom.
        result.sort();
        // The task gets the overlay edges in view coordinates, the image bounds just computed and
        // the current scale; its result goes to mBitmapCropCallBack, which is null unless a
        // callback was set.
        new BitmapCropTask(getImageBitmap(), cropOverlay.getEdges(), result, cropPhotoView.getCurrentScale(), cropOverlay.getCropShape(), mBitmapCropCallBack).execute();
    }
}
