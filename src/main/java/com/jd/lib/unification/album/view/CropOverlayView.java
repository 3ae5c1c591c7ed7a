/*
 * Draws the crop frame over the image by dimming everything outside a centred rectangle or circle
 * and outlining the frame in white. The shape and size come from processStyledAttributes or
 * setCropOption. On each changed layout they are turned into mEdges, and out-of-range sizes are
 * replaced with defaults. After the first such layout the registered listener is called once,
 * which is how CropImageView learns the edges are ready. getEdges returns the live rectangle
 * itself.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.jd.lib.unification.album.builder.CropImageOption;
import com.jd.lib.unification.album.mInterface.CropOverlayViewLayoutFinishLitener;
import com.jd.unalbumwidget.R;
import com.weltetia.common.LogUtil;
import com.weltetia.common.ScreenUtils;

public class CropOverlayView extends View {
    /**
     * Sizes in pixels; defaultEdges overwrites zero or oversized values in these fields, so later
     * layouts keep the fallback.
     */
    private float circleRadius;
    private float rectX, rectY;
    /**
     * Stays null until one of the setters runs; while it is null, initEdges sets no edges and
     * onDraw draws nothing.
     */
    private CropShape mCropShape;

    public enum CropShape {RECTANGLE, CIRCLE}

    private RectF mEdges = new RectF();
    private Paint bgPaint;
    private Paint borderPaint;
    private Context mContext;
    private boolean laidOut;
    int viewWidth;
    int viewHeight;
    private CropOverlayViewLayoutFinishLitener cropOverlayViewLayoutFinishLitener;

    public void setCropOverlayViewLayoutFinishLitener(CropOverlayViewLayoutFinishLitener listener) {
        this.cropOverlayViewLayoutFinishLitener = listener;
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // Translucent black used to dim the area outside the crop shape.
        bgPaint.setColor(Color.argb(0x77, 0x00, 0x00, 0x00));
        bgPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(ScreenUtils.dip2px(context, 2.0F));
        borderPaint.setStyle(Paint.Style.STROKE);
        this.mContext = context;
    }

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void processStyledAttributes(TypedArray a) {
        // An attribute value of 0, which is also the default, means rectangle; any other value
        // means circle.
        mCropShape = a.getInt(R.styleable.CropImageView_crop_overlay_crop_shape, 0) == 0 ? CropShape.RECTANGLE :
                CropShape.CIRCLE;

        circleRadius = a.getDimension(R.styleable.CropImageView_crop_overlay_circle_radius, 0);
        rectX = a.getDimension(R.styleable.CropImageView_crop_overlay_rectX, 0);
        rectY = a.getDimension(R.styleable.CropImageView_crop_overlay_rectY, 0);
    }

    public void setCropOption(CropImageOption option) {
        mCropShape = option.getCropShape();
        circleRadius = option.getCropCircleRadius();
        rectX = option.getCropRectX();
        rectY = option.getCropRectY();
    }

    private void initEdges() {
        defaultEdges();
        if (mCropShape == CropShape.RECTANGLE) {
            // Example with view width 1080, rectX 600 and 2dp = 6px: left = 240 + 6 = 246 and
            // right = 246 + 600 - 6 = 840. Left and top move in by 2dp while right and bottom land
            // where a box without the inset would end, so the box is 2dp smaller each way.
            mEdges.left = (viewWidth - rectX) / 2 + ScreenUtils.dip2px(mContext, 2.0F);
            mEdges.top = (viewHeight - rectY) / 2 + ScreenUtils.dip2px(mContext, 2.0F);
            mEdges.right = mEdges.left + rectX - ScreenUtils.dip2px(mContext, 2.0F);
            mEdges.bottom = mEdges.top + rectY - ScreenUtils.dip2px(mContext, 2.0F);
        } else if (mCropShape == CropShape.CIRCLE) {
            // The circle's bounds are the square around a circle of circleRadius centred in the
            // view, inset in the same way.
            mEdges.left = (viewWidth - circleRadius * 2) / 2 + ScreenUtils.dip2px(mContext, 2.0F);
            mEdges.top = (viewHeight - circleRadius * 2) / 2 + ScreenUtils.dip2px(mContext, 2.0F);
            mEdges.right = mEdges.left + 2 * circleRadius - ScreenUtils.dip2px(mContext, 2.0F);
            mEdges.bottom = mEdges.top + 2 * circleRadius - ScreenUtils.dip2px(mContext, 2.0F);
        }
        LogUtil.debug("CropOverlayView", "mEdges  " + mEdges.left + ":" + mEdges.top + ":" + mEdges.right + ":" + mEdges.bottom);
    }

    private void defaultEdges() {
        if (mCropShape == CropShape.RECTANGLE) {
            // An out-of-range width falls back to half the view width minus 10dp; 1080px at
            // density 3 gives 540 - 30 = 510.
            if (rectX > viewWidth || rectX <= 0) {
                rectX = viewWidth / 2 - ScreenUtils.dip2px(mContext, 10.0F);
            }
            // An invalid height makes the box square, using the already corrected rectX.
            if (rectY > viewHeight || rectY <= 0) {
                rectY = rectX;
            }
        } else {
            // Only the diameter is checked, and only against the width, not the height.
            if (circleRadius * 2 > viewWidth || circleRadius <= 0) {
                circleRadius = viewWidth / 2 - ScreenUtils.dip2px(mContext, 10.0F);
            }
        }
    }

    /**
     * Returns the field itself, which initEdges updates in place on later layouts.
     */
    public RectF getEdges() {
        return mEdges;
    }

    public CropShape getCropShape() {
        return mCropShape;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Edges are recomputed only when the bounds change, and the size fields that the draw
        // methods read are set here.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            initEdges();
            // the listener is only notified after the first layout
            if (!laidOut) {
                laidOut = true;
                if (cropOverlayViewLayoutFinishLitener != null) {
                    cropOverlayViewLayoutFinishLitener.cropImageInfo(null);
                }
            }
        }
    }

    /**
     * Reused across draws and reset at the start of each drawBg.
     */
    private Path mPath = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCropShape == CropShape.CIRCLE || mCropShape == CropShape.RECTANGLE) {
            drawBg(canvas);
            drawBorders(canvas);
        }
    }

    private void drawBg(Canvas canvas) {
        mPath.reset();
        if (mCropShape == CropShape.RECTANGLE) {
            mPath.addRect(mEdges, Path.Direction.CW);
        } else {
            // The dimming hole is centred on the view centre with circleRadius, while the border
            // oval is drawn from mEdges.
            int cx = viewWidth / 2;
            int cy = viewHeight / 2;
            mPath.addCircle(cx, cy, circleRadius, Path.Direction.CW);
        }
        // The save and restore pair limits the clip to the dim fill, so the border is drawn
        // afterwards without it.
        canvas.save();
        // darken everything outside the crop area
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutPath(mPath);
        } else {
            // Before API 26 the same hole comes from an XOR of the current clip with the path.
            canvas.clipPath(mPath, Region.Op.XOR);
        }
        canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
        canvas.restore();
    }

    private void drawBorders(Canvas canvas) {
        if (mCropShape == CropShape.RECTANGLE) {
            canvas.drawRect(mEdges, borderPaint);
        } else {
            // For a circle the border is the oval inscribed in mEdges.
            canvas.drawOval(mEdges, borderPaint);
        }
    }

}
