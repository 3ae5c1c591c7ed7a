/*
 * An ImageView that lets the user pan, pinch-zoom, double-tap zoom and fling an image by editing
 * one Matrix, changeMatrix, which is applied with ScaleType.MATRIX. Touch events reach a
 * GestureDetector and a ScaleGestureDetector only when scaleable is set. Their callbacks call the
 * dispatch methods, which post translations or scales onto the matrix, clamp it with
 * changeMatrixToFitScale and changeMatrixToFitTranslate, and push it through setImageMatrix, which
 * also remaps the tracked corner and center points. Pinch ends and double taps animate from the
 * current matrix to a clamped target with ScaleAnimator, while flings step translations frame by
 * frame with FlingAnimator. Once a crop rect is set, panning clamps the image edges against that
 * rect, and scratch matrices are borrowed from a small pool.
 */
package com.jd.lib.unification.album.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.common.LogUtil;
import com.weltetia.common.ScreenUtils;

import java.util.LinkedList;

/**
 * Extends the platform ImageView directly, and the lint suppression silences the AppCompat
 * suggestion that this would otherwise raise.
 */
@SuppressLint("AppCompatCustomView")
public class CropPhotoView extends ImageView {

    private static final String TAG = "PhotoView";

    /**
     * MODE_SCALE holds from onScaleBegin to onScaleEnd. While it holds, scrolls skip clamping and
     * both canScroll methods return false.
     */
    private static final byte MODE_DEFAULT = 0;
    private static final byte MODE_SCALE = 1;

    /**
     * Holds only the bitmap passed to setImageBitmap. The drawable, resource and URI setters call
     * reset but leave this field unchanged.
     */
    private Bitmap mImageBitmap;

    //初始时图片的四点位置坐标
    private float[] mInitialImageCorners;
    //初始时图片中心点坐标
    private float[] mInitialImageCenter;

    //当前手势监听
    private GestureDetector commonGestureDetector;
    /**
     * Fed after commonGestureDetector for every event, so a single event can drive both a scroll
     * and a scale callback.
     */
    private ScaleGestureDetector scaleGestureDetector;

    //惯性滑动动画
    private FlingAnimator flingAnimator;
    //缩放动画
    private ScaleAnimator scaleAnimator;
    
    // 图片当前模式
    private int currentMode = MODE_DEFAULT;
    
    //是否可以缩放
    private boolean scaleable;
    /**
     * Kept here instead of being handed to View, so clicks are delivered only from the gesture
     * callbacks, and only while scaleable is true.
     */
    private View.OnClickListener onClickListener;

    private View.OnLongClickListener onLongClickListener;

    //MATRIX池
    private MatrixPool matrixPool;

    //最大可放大倍数
    private float maxScaleLevel = 4;
    //最小可放大倍数
    private float minScaleLevel = 1;
    //双击时图片要变到的倍数
    private float doubleTapScaleLevel = maxScaleLevel;

    //当前图片的四点位置坐标
    protected final float[] mCurrentImageCorners = new float[8];
    //当前图片的中心点坐标
    protected final float[] mCurrentImageCenter = new float[2];
    //根据drawable和view大小，适应显示后图片的缩放的倍数
    private float mScaleFactor = 1f;
    
    /**
     * Stays empty until setCropRect. Its edges are read in view coordinates and truncated to int
     * before clamping.
     */
    private RectF cropRect = new RectF();
    /**
     * Set to true by setCropRect and never cleared, so crop clamping stays on for the life of the
     * view.
     */
    private boolean limitCropRectTransAera;
    /**
     * The live matrix the view shows. setImageMatrix copies into it, and dispatchScrollChange
     * swaps in a clamped pooled copy.
     */
    private Matrix changeMatrix;
    /**
     * Stays null until the first pinch begins. dispatchScaleEndChange reads it as the focus for
     * the final scale clamp.
     */
    private PointF mLastScalePoint;

    /**
     * Each constructor runs the same setup after super: matrix state first, then the gesture
     * detectors that will write into that state.
     */
    public CropPhotoView(Context context) {
        super(context);
        initConfig();
        initGestureDetector();
    }

    public CropPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
        initGestureDetector();
    }

    public CropPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
        initGestureDetector();
    }

    /**
     * init config
     */
    private void initConfig() {
        // important
        setScaleType(ScaleType.MATRIX);
        // Must exist before the overridden setImageMatrix runs, because that method copies into
        // this matrix.
        changeMatrix = new Matrix();
        matrixPool = new MatrixPool();
    }
    
    public void setScaleable(boolean scaleable) 
    {
        // When false, onTouchEvent feeds no detector, so taps, long presses and all gestures are
        // ignored.
        this.scaleable = scaleable;
    }

    /**
     * 设置裁剪区域
     */
    public void setCropRect(RectF rect) {
        // Keeps the caller's RectF reference, so later edits the caller makes to that rect change
        // the clamp limits.
        limitCropRectTransAera = true;
        this.cropRect = rect;
    }


    /**
     * init gesture detector and listener
     */
    private void initGestureDetector()
    {
        commonGestureDetector = new GestureDetector(getContext(), new DealCommonGestureCallback());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new DealScaleGestureCallback());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Even when scaling is disabled the method returns true, so the view still claims the
        // whole touch stream.
        if(scaleable)
        {
            //先分发长按，双击，单击等手势
            commonGestureDetector.onTouchEvent(event);
            //在分发缩放手势
            scaleGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Copies values, so a caller that passes changeMatrix itself is fine. The tracked points
        // are then refreshed from the new values.
        changeMatrix.set(matrix);
        updateCurrentImagePoints();
    }

    /**
     * 当matrix变化后要更新图像四点
     */
    private void updateCurrentImagePoints()
    {
        // Initial corners are stored as top-left, top-right, bottom-right, bottom-left, so index 5
        // of the mapped array is the bottom y.
        changeMatrix.mapPoints(mCurrentImageCorners, mInitialImageCorners);
        changeMatrix.mapPoints(mCurrentImageCenter, mInitialImageCenter);
        Log.d(TAG, "updateImagePoint  " +
                "" + "left: " + mCurrentImageCorners[0] +
                " top: " + mCurrentImageCorners[1] +
                " right: " + mCurrentImageCorners[2] +
                " bottom: " + mCurrentImageCorners[5]);
    }

    public float getCurrentScale()
    {
        // Reads only the x scale. Every change in this class is a uniform scale or a translation,
        // so this is the overall zoom.
        return getMatrixValue(changeMatrix, Matrix.MSCALE_X);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits only when the view's bounds changed, which discards the user's zoom and pan.
        if (changed) {
            fitImageToCenter();
        }
    }

    /**
     * 控件一开始自适应显示图片居中
     */
    private void fitImageToCenter()
    {
        // Corner and center points are rebuilt, for a new or replaced image too, only when a
        // drawable exists. Fitting runs either way but returns early until isReady() holds.
        final Drawable drawable = getDrawable();
        if (null != drawable) {
            final float drawableWidth = getDrawable().getIntrinsicWidth();
            final float drawableHeight = drawable.getIntrinsicHeight();
            RectF rectF = new RectF(0, 0, drawableWidth, drawableHeight);
            mInitialImageCorners = new float[] {
                    rectF.left, rectF.top,
                    rectF.right, rectF.top,
                    rectF.right, rectF.bottom,
                    rectF.left, rectF.bottom
            };
            mInitialImageCenter = new float[] {
                    rectF.centerX(), rectF.centerY()
            };
        }
        Matrix imageMatrix = getInnerMatrix();
        if(imageMatrix != null)
        {
            // Stores the fit scale before minScaleLevel is applied. For a 2000x1000 drawable in a
            // 1000x1000 view, fit gives 0.5, so with minScaleLevel 1 this is 0.5 and the zoom
            // limits become 0.5 to 2.0 when maxScaleLevel is 4.
            mScaleFactor = getMatrixValue(imageMatrix, Matrix.MSCALE_X) / minScaleLevel;
            changeMatrix.set(imageMatrix);
            // Passing changeMatrix to itself copies the values back unchanged and refreshes the
            // tracked corners and center.
            setImageMatrix(changeMatrix);
            // The fit matrix came from the pool, and it is returned only after its values have
            // been copied.
            matrixPool.returnObject(imageMatrix);
        }
    }

    /**
     * 获取视图类中包含的MATRIX，即将一张图片转换到ImageView上来显示的MATRIX
     */
    private Matrix getInnerMatrix()
    {
        // Returns null when there is no drawable or size yet, so every caller must handle null.
        if(!isReady()) return null;
        Drawable drawable = getDrawable();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        RectF dest = new RectF(0, 0, viewWidth, viewHeight);
        
        // Borrowed from the pool, so it may be a recycled matrix. setRectToRect below overwrites
        // whatever it held.
        Matrix m = matrixPool.borrowObject();
        Log.d(TAG, "before scale change " + getMatrixValue(m, Matrix.MSCALE_X) + " "
                + getMatrixValue(m, Matrix.MSCALE_Y) + " " +
                getMatrixValue(m, Matrix.MTRANS_X) + " " +
                getMatrixValue(m, Matrix.MTRANS_Y));
        // CENTER picks the one uniform scale that fits the whole drawable and centers it. For
        // 2000x1000 into 1000x1000 that is scale 0.5 with translate y 250.
        m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        Log.d(TAG, "after scale change " + getMatrixValue(m, Matrix.MSCALE_X) + " "
                + getMatrixValue(m, Matrix.MSCALE_Y) + " " + getMatrixValue(m, Matrix.MTRANS_X) + " "
                + getMatrixValue(m, Matrix.MTRANS_Y));

        if(minScaleLevel != 1)
        {
            // A minScaleLevel other than 1 scales the fitted image about the view center. For
            // example, 1.5 turns a 0.5 fit into 0.75.
            m.postScale(minScaleLevel, minScaleLevel, getWidth() / 2f, getHeight() / 2f);
        }
        return m;
        
    }

    /**
     * 判断图片是否放大过
     */
    public boolean isZoomed()
    {
        if(changeMatrix == null)
        {
            return false;
        }
        Matrix imageMatrix = getInnerMatrix();
        if(imageMatrix == null)
        {
            return false;
        }
        
        // Compares all nine values exactly, so a pure pan without zoom also reports true.
        return !imageMatrix.equals(changeMatrix);
    }

    /**
     * get image rect in view by matrix
     */
    private RectF getImageBounds(Matrix m) {
        RectF bounds = null;
        if(isReady())
        {
            if(m != null)
            {
                bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                m.mapRect(bounds);
            }
        }
        // Falls back to an empty rect when the view is not ready or the matrix is null. The
        // canScroll methods treat that as unscrollable.
        if(bounds == null)
        {
            bounds = new RectF();
        }
        return bounds;
    }

    /**
     * 判断是否可以缩放了
     */
    private boolean isReady()
    {
        // Requires a laid-out view and a drawable with positive intrinsic size. Color drawables
        // with no intrinsic size report -1 and so never qualify.
        return getWidth() > 0 && getHeight() > 0 && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0;
    }

    private void cancelFlingAnim()
    {
        if(flingAnimator != null)
        {
            flingAnimator.cancel();
        }
    }

    private void cancelScaleAnim()
    {
        if(scaleAnimator != null)
        {
            scaleAnimator.cancel();
        }
    }

    /**
     * 判断是否缩放动画在执行了
     */
    private boolean isScaleAnimRunning()
    {
        return scaleAnimator != null && scaleAnimator.isRunning();
    }

    /**
     * 无论单击滑动来的滑动归根到底其实都是对图片的移动，调用该方法
     */
    private void dispatchScrollChange(float dx, float dy) {
        if(!isReady())
        {
            return ;
        }
        // Panning is clamped only in default mode. During a pinch the raw translation is applied,
        // and bounds are enforced when the pinch ends.
        if (currentMode == MODE_DEFAULT) {
            changeMatrix.postTranslate(dx, dy);
            // 限制在裁剪区域内移动
            if (limitCropRectTransAera) {
                int left = (int) cropRect.left;
                int top = (int) cropRect.top;
                int right = (int) cropRect.right;
                int bottom = (int) cropRect.bottom;
                Log.d(TAG, "limitLeft:" + left + " limitTop:" + top + " limitRight:" + right + " limitBottom:" + bottom);
                // The clamped pooled copy becomes the live matrix, and setImageMatrix below shows
                // it.
                changeMatrix = changeMatrixToFitTranslate(changeMatrix, left, top, right, bottom);
            } else {
                changeMatrix = changeMatrixToFitTranslate(changeMatrix);
            }
        } else {
            changeMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(changeMatrix);
    }

    /**
     * 图片缩放的时候调用
     * @param sf
     * @param px 靠近的是哪个像素
     * @param py
     */
    public void dispatchScaleChange(float sf, float px, float py) {
        if(!isReady())
        {
            return ;
        }
        // Remembers the focus so that dispatchScaleEndChange can clamp the zoom around the same
        // point.
        updateLastScalePoint(px, py);
        // The detector's factor is the ratio since its last event, so posting it compounds onto
        // the current zoom.
        changeMatrix.postScale(sf, sf, px, py);
        setImageMatrix(changeMatrix);
    }

    /**
     * 记录手指中心点最后一个像素点位置
     */
    private void updateLastScalePoint(float px, float py) {
        if (mLastScalePoint == null) {
            mLastScalePoint = new PointF(px, py);
        } else {
            mLastScalePoint.set(px, py);
        }
    }

    /**
     * 手指放开，结束缩放时调用
     */
    private void dispatchScaleEndChange()
    {
        if(!isReady())
        {
            return ;
        }
        // Safe to read because onScaleBegin always records a point before any scale end is
        // delivered.
        float px = mLastScalePoint.x;
        float py = mLastScalePoint.y;
        // The scale is clamped first, and translation second, because the allowed offsets depend
        // on the final image size.
        Matrix m = changeMatrixToFitScale(changeMatrix, px, py);
        m = changeMatrixToFitTranslate(m);
        // ScaleAnimator copies both matrices' values in its constructor, which is why m can go
        // back to the pool right after start.
        scaleAnimator = new ScaleAnimator(changeMatrix, m);
        scaleAnimator.start();
        matrixPool.returnObject(m);
    }

    /**
     * 将matrix调整至放大比例合适的大小
     */
    private Matrix changeMatrixToFitScale(Matrix m, float px, float py)
    {
        Matrix result ;
        // Limits are in matrix-scale units: the levels times the fit scale. With mScaleFactor 0.5
        // and levels 1 and 4, the scale must stay in 0.5 to 2.0.
        final float minMaxScaleLevel = minScaleLevel * mScaleFactor;
        final float maxMaxScaleLevel = maxScaleLevel * mScaleFactor;
        float scale = getMatrixValue(m, Matrix.MSCALE_X);
        if(scale < minMaxScaleLevel)
        {
            // Under the minimum, the target snaps fully back to the fitted matrix, dropping any
            // pan.
            result = matrixPool.borrowObject(getInnerMatrix());
        }
        else if(scale > maxMaxScaleLevel)
        {
            result = matrixPool.borrowObject(m);
            // Brings an overshoot back to the cap around the pinch focus. For example, scale 2.4
            // with cap 2.0 gives 2.0/2.4 ≈ 0.833.
            float fixScale = maxMaxScaleLevel / scale;
            result.postScale(fixScale, fixScale, px, py);
        }
        else
        {
            result = matrixPool.borrowObject(m);
        }

        return result;
    }

    /**
     * 将matrix调整至合适的位置，移动范围限制在给定区域内
     */
    private Matrix changeMatrixToFitTranslate(Matrix m, int limitLeft, int limitTop, int limitRight, int limitBottom) {
        Matrix result = matrixPool.borrowObject(m);
        RectF bounds = getImageBounds(result);
        int width = getWidth();
        int height = getHeight();
        float bW = bounds.width();
        float bH = bounds.height();
        float lW = width - bW;
        float lH = height - bH;
        float dx = 0, dy = 0;
        // An image smaller than the view on both axes is centered, and the crop limits are
        // ignored.
        if(lW > 0 && lH > 0)
        {
            dx = lW / 2 - bounds.left;
            dy = lH / 2 - bounds.top;
        }
        else
        {
            // Each axis moves one edge onto its limit. For a crop left of 100 and an image left of
            // 130, dx is -30. Left and top take precedence over right and bottom.
            if(bounds.left > limitLeft)
            {
                dx = -(bounds.left - (float) limitLeft);
            }
            else if(bounds.right < limitRight)
            {
                dx = (float) limitRight - bounds.right;
            }

            if(bounds.top > limitTop)
            {
                dy = -(bounds.top - (float) limitTop);
            }
            else if(bounds.bottom < limitBottom)
            {
                dy = (float) limitBottom - bounds.bottom;
            }
        }
        result.postTranslate(dx, dy);
        return result;
    }

    /**
     * 将matrix调节至合适位置
     */
    private Matrix changeMatrixToFitTranslate(Matrix m)
    {
        Matrix result = matrixPool.borrowObject(m);
        RectF bounds = getImageBounds(result);
        int width = getWidth();
        int height = getHeight();
        float bW = bounds.width();
        float bH = bounds.height();
        float lW = width - bW;
        float lH = height - bH;
        float dx = 0, dy = 0;

        // Each axis is handled on its own. A shorter side is centered, and a longer side has a
        // gapped edge pulled to the view edge.
        if(lW > 0 && lH > 0)
        {
            //图片宽高都小于view宽高，则居中显示
            dx = lW / 2 - bounds.left;
            dy = lH / 2 - bounds.top;
        }
        else if(lW <= 0 && lH <= 0)
        {
            // For example, with view width 1000 and image width 1500 at left 50, dx is -50; at
            // left -600 the right edge is 900, so dx is 100.
            if(bounds.left > 0)
            {
                dx = -bounds.left;
            }
            else if(bounds.right < width)
            {
                dx = (float) width - bounds.right;
            }

            if(bounds.top > 0)
            {
                dy = -bounds.top;
            }
            else if(bounds.bottom < height)
            {
                dy = (float) height - bounds.bottom;
            }
        }
        else if(lW <= 0 && lH > 0)
        {
            if(bounds.left > 0)
            {
                dx = -bounds.left;
            }
            else if(bounds.right < width)
            {
                dx = (float) width - bounds.right;
            }

            // The image is wider than the view but shorter, so it is centered vertically while
            // horizontal gaps are closed.
            dy = lH / 2 - bounds.top;
        }
        else if(lW > 0 && lH <= 0)
        {
            dx = lW / 2 - bounds.left;
            if(bounds.top > 0)
            {
                dy = -bounds.top;
            }
            else if(bounds.bottom < height)
            {
                dy = (float) height - bounds.bottom;
            }
        }
        result.postTranslate(dx, dy);
        return result;
    }

    /**
     * 根据双击位置调整MATRIX
     */
    private void dispatchDoubleTapChange(MotionEvent e)
    {
        if(!isReady())
        {
            return ;
        }
        float scale = getMatrixValue(changeMatrix, Matrix.MSCALE_X);
        // Floors to two decimals so tiny float drift still counts as at the minimum. For example,
        // 0.5000001 becomes 0.5.
        scale = (float) (Math.floor(scale * 100) / 100);
        final float minMaxScaleLevel = minScaleLevel * mScaleFactor;
        final float maxMaxScaleLevel = doubleTapScaleLevel * mScaleFactor;
        final float px = e.getX();
        final float py = e.getY();
        final float s;
        // At or below the minimum it zooms to the double-tap level, otherwise back to the minimum.
        // For example, scale 0.5 with mScaleFactor 0.5 and level 4 gives s = 2.0/0.5 = 4.
        if(scale <= minMaxScaleLevel)
        {
            s = maxMaxScaleLevel / scale;
        }
        else
        {
            s = minMaxScaleLevel / scale;
        }
        // Works on a pooled copy, so changeMatrix stays untouched until the animator starts
        // writing frames into it.
        Matrix oldMatrix = matrixPool.borrowObject(changeMatrix);
        oldMatrix.postScale(s, s, px, py);
        // After scaling about the tap point, this re-centers or re-edges the image, so a zoom-out
        // near a corner still ends fitted.
        oldMatrix = changeMatrixToFitTranslate(oldMatrix);
        scaleAnimator = new ScaleAnimator(changeMatrix, oldMatrix);
        scaleAnimator.start();
        matrixPool.returnObject(oldMatrix);
    }

    /**
     * 手指明显滑动直接松开后，根据移动继续开始动画
     */
    private void dispatchFlingChange(float vX, float vY)
    {
        if(!isReady())
        {
            return ;
        }
        // Turns pixels per second into a per-update step of one sixtieth. For example, 3000 px/s
        // moves 50 px on the first update.
        flingAnimator = new FlingAnimator(vX / 60, vY / 60);
        flingAnimator.start();
    }

    /**
     * 缩放自定义手势监听
     */
    private class DealScaleGestureCallback extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            if(isScaleAnimRunning())
            {
                // Returning false makes the detector skip this pinch, so a running settle
                // animation is not disturbed.
                return false;
            }
            // Entering scale mode disables scroll clamping and makes canScrollHorizontally and
            // canScrollVertically return false.
            updateMode(MODE_SCALE);
            // A pinch whose scale steps were skipped, the image not being ready yet, still ends
            // around its focus point.
            updateLastScalePoint(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(isScaleAnimRunning())
            {
                return true;
            }
            // Stops any fling so that only the pinch writes to the matrix.
            cancelFlingAnim();
            dispatchScaleChange(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // The mode is restored first so that later scrolls clamp again. Both animators are
            // then cancelled before the settle animation is created.
            updateMode(MODE_DEFAULT);
            cancelFlingAnim();
            cancelScaleAnim();
            dispatchScaleEndChange();
        }
    }

    /**
     * 双击，长按，单击等自定义手势监听
     */
    private class DealCommonGestureCallback extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are swallowed while a zoom settles, so they cannot fight the animator over
            // changeMatrix.
            if(isScaleAnimRunning())
            {
                return true;
            }
            cancelFlingAnim();
            // The detector reports the previous position minus the current one, so the signs are
            // flipped to move the image with the finger.
            dispatchScrollChange(-distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(isScaleAnimRunning())
            {
                return true;
            }
            cancelFlingAnim();
            dispatchFlingChange(velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Both animations stop first, so the new target is computed from the matrix as it
            // stands right now.
            cancelFlingAnim();
            cancelScaleAnim();//双击时要结束缩放动画
            dispatchDoubleTapChange(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires on the release of any single tap, including the first tap of a double tap.
            if(onClickListener != null)
            {
                onClickListener.onClick(CropPhotoView.this);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if(onLongClickListener != null)
            {
                onLongClickListener.onLongClick(CropPhotoView.this);
            }
        }
    }

    /**
     * 惯性滑动值动画，每帧速度衰减，速度过小时停止
     */
    private class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener
    {

        private float[] mVector;

        public FlingAnimator(float vX, float vY)
        {
            // The 0 to 1 values go unused. The very long duration keeps frames coming until the
            // speed check cancels the animator.
            setFloatValues(0, 1);
            setDuration(1000000);
            addUpdateListener(this);
            mVector = new float[] {
                    vX, vY
            };
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // Guards the case of a fling whose velocity is zero on both axes, which would
            // otherwise take a pointless step.
            if(mVector[0] == 0 && mVector[1] == 0)
            {
                animation.cancel();
                return ;
            }
            // Each step goes through dispatchScrollChange, so edge clamping holds on every frame
            // even while the fling keeps running.
            CropPhotoView.this.dispatchScrollChange(mVector[0], mVector[1]);
            // Speed decays by 10% per update and stops below 1 px. Starting at 50 px, that takes
            // 38 updates, since 50 × 0.9^38 < 1.
            mVector[0] *= 0.9f;
            mVector[1] *= 0.9f;
            double speed = Math.sqrt(mVector[0] * mVector[0] + mVector[1] * mVector[1]);
            if(speed < 1)
            {
                animation.cancel();
            }
        }
    }

    /**
     * 缩放自动适应边界的值动画
     */
    private class ScaleAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener
    {

        private float[] mStart;
        private float[] mEnd;
        private float[] mResult;

        public ScaleAnimator(Matrix start, Matrix end)
        {
            this(start, end, 300);
        }

        public ScaleAnimator(Matrix start, Matrix end, long duration)
        {
            // The values are snapshotted once here, so the source matrices may change or be pooled
            // after construction.
            mStart = new float[9];
            mEnd = new float[9];
            mResult = new float[9];
            setFloatValues(0, 1);
            setDuration(duration);
            addUpdateListener(this);
            start.getValues(mStart);
            end.getValues(mEnd);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            float value = (float)animation.getAnimatedValue();
            for(int i = 0; i < 9; i++)
            {
                // Interpolates each of the nine entries linearly. For example, at halfway a scale
                // from 0.5 to 2.0 gives 1.25; this suits matrices made only of scale and
                // translation.
                mResult[i] = mStart[i] + ((mEnd[i] - mStart[i]) * value);
            }
            // Writes every frame into the live matrix, so cancelling leaves the image wherever the
            // last frame put it.
            changeMatrix.setValues(mResult);
            CropPhotoView.this.setImageMatrix(changeMatrix);
        }
    }

    /**
     * 从matrix里获取数据
     */
    private float getMatrixValue(Matrix m, int valueIndex)
    {
        // Allocates a fresh nine-value array on every call, and the caller receives a single
        // entry.
        float[] values = new float[9];
        m.getValues(values);
        return values[valueIndex];
    }
    
    private void updateMode(byte mode)
    {
        currentMode = mode;
    }

    public void setMaxScaleLevel(float maxScaleLevel)
    {
        // Rejects a maximum below the current minimum and only logs an error, leaving the old
        // value in place.
        if(maxScaleLevel < minScaleLevel)
        {
            LogUtil.error(TAG, "maxScaleLevel不允许小于minScaleLevel！");
            return ;
        }
        this.maxScaleLevel = maxScaleLevel;
        // Keeps the double-tap target inside the new maximum.
        if(doubleTapScaleLevel > this.maxScaleLevel)
        {
            doubleTapScaleLevel = this.maxScaleLevel;
        }
    }

    public void setMinScaleLevel(float minScaleLevel)
    {
        // Takes effect at the next fit, which happens on a layout change, a reset or a new image.
        // It is also read directly by getInnerMatrix and the scale clamps.
        this.minScaleLevel = minScaleLevel;
    }

    /**
     * Takes whole levels only, and rejects values outside the current minimum to maximum range.
     */
    public void setDoubleTapScaleLevel(int doubleTapScaleLevel)
    {
        if(doubleTapScaleLevel < minScaleLevel || doubleTapScaleLevel > maxScaleLevel)
        {
            LogUtil.error(TAG, "doubleTapScaleLevel其范围必须在minScaleLevel-maxScaleLevel之间！");
            return ;
        }
        this.doubleTapScaleLevel = doubleTapScaleLevel;
    }

    public float getMaxScaleLevel() {
        return maxScaleLevel;
    }

    public float getDoubleTapScaleLevel() {
        return doubleTapScaleLevel;
    }

    public void reset()
    {
        // Refits the current drawable, so zoom and pan return to the centered fitted state.
        fitImageToCenter();
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mImageBitmap = bm;
        // Runs after super so that the new drawable's size feeds the refit.
        reset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        reset();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        reset();
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        // The listener is not passed to View, so the view's own click handling never sees it.
        onClickListener = l;
    }
    
    @Override
    public void setOnLongClickListener(OnLongClickListener l) 
    {
        onLongClickListener = l;
    }

    /**
     *
     * @param direction > 0:向左滑动查看右边 否则:向右滑动查看左边
     */
    @Override
    public boolean canScrollHorizontally(int direction)
    {
        // While pinching or settling, the view reports that it cannot scroll in either direction.
        if(currentMode == MODE_SCALE || isScaleAnimRunning())
        {
            return false;
        }
        RectF bounds = getImageBounds(changeMatrix);
        if(bounds.isEmpty())
        {
            return false;
        }
        if(direction > 0)
        {
            // A positive direction asks whether image content lies past the right edge; otherwise
            // it asks about the left edge.
            return bounds.right > getWidth();
        }
        else
        {
            return bounds.left < 0;
        }
    }

    @Override
    public boolean canScrollVertically(int direction) 
    {
        if(currentMode == MODE_SCALE || isScaleAnimRunning() )
        {
            return false;
        }
        RectF bounds = getImageBounds(changeMatrix);
        if(bounds.isEmpty())
        {
            return false;
        }
        if(direction > 0)
        {
            return bounds.bottom > getHeight();
        }
        else
        {
            return bounds.top < 0;
        }
    }
    
    /**
     * matrix对象池
     */
    private class MatrixPool
    {
        private LinkedList<Matrix> caches;
        /**
         * Capacity is 16 from the default constructor. Matrices returned beyond that are dropped
         * rather than cached.
         */
        private int maxSize;
        
        public MatrixPool(int maxSize)
        {
            this.maxSize = maxSize;
            caches = new LinkedList<>();
        }
        
        public MatrixPool()
        {
            this(16);
        }
        
        public Matrix borrowObject()
        {
            if(!caches.isEmpty())
            {
                // Takes from the head of the list, while returns are offered to the tail, so the
                // oldest returned matrix is reused first.
                return caches.poll();
            }
            else
            {
                return new Matrix();
            }
        }
        
        public Matrix borrowObject(Matrix m)
        {
            Matrix d = borrowObject();
            // The borrowed matrix is a value copy, so editing it never changes m.
            d.set(m);
            return d;
        }
        
        public boolean returnObject(Matrix m)
        {
            if(m != null && caches.size() < maxSize)
            {
                // Reset to identity on return, so a borrowed matrix never carries values from its
                // previous use.
                m.reset();
                caches.offer(m);
                return true;
            }
            else
            {
                return false;
            }
        }
    }
}
