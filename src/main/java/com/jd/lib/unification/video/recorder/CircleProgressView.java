/*
 * Draws a circular progress indicator whose whole look is rebuilt on every onDraw call from the
 * current progress and maximum. Each pass paints a translucent light full ring, then a red arc
 * over it for the progress share, then a filled red rounded square in the middle. The two setters
 * store the progress and ask for a redraw, one from the UI thread and one from any thread.
 */
package com.jd.lib.unification.video.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltetia.common.ScreenUtils;

public class CircleProgressView extends View {
    private static final String TAG = "CircleProgressBar";
    /**
     * 画圆所在的矩形区域
     */
    private final RectF mRectF;
    private final Paint mPaint;
    private int mCircleLineStrokeWidth; // 画笔宽度，因为画笔的宽度，有一半是画在了rectF外面的，所以，原始区域，必须往里面偏移画笔宽度的一半

    private int mMaxProgress = 100; // 最大进度
    /**
     * The default of -1 leaves the red arc undrawn, since onDraw draws it only for values of 0 or
     * more.
     */
    private int mProgress = -1; // 当前进度

    private Context mContext;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 圆的外接矩形区域，确保是正方形
         */
        int width = getWidth();
        int height = getHeight();
        // The drawing area is the smaller side squared and anchored at the top-left corner, so a
        // 200x300 view draws in a 200x200 square.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        mCircleLineStrokeWidth = ScreenUtils.dip2px(mContext, 6f);
        mPaint.setAntiAlias(true);  // 消除锯齿
        mPaint.setColor(Color.argb(0xbf, 0xf0, 0xf2, 0xf5));
        canvas.drawColor(Color.TRANSPARENT); // 清空颜色
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心的样式
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 会给 arc 加上圆帽
        // The halving is integer division, so an 18 px stroke gives a 9 px inset on each side and
        // the outer edge of the ring touches the square's edges.
        mRectF.left = (mCircleLineStrokeWidth / 2); // 左上角x
        mRectF.top = (mCircleLineStrokeWidth / 2); // 左上角y
        mRectF.right = width - (mCircleLineStrokeWidth / 2); // 右下角x
        mRectF.bottom = height - (mCircleLineStrokeWidth / 2);// 右下角y

        // 原点位置：x 轴水平方向向右，y 轴垂直方向向下，单位是角度（360°为一圈） 饼状图特征就是角度从 -90° 开始计算
        // 整圆部分
        canvas.drawArc(mRectF, -90F, 360, false, mPaint);
        // 进度部分
        mPaint.setColor(Color.parseColor("#f23030"));
        if (mProgress >= 0) {
            // The sweep is the progress share of 360 degrees, clockwise from the top: 25 of 100
            // gives 90 degrees, ending at the rightmost point.
            canvas.drawArc(mRectF, -90F, mProgress / (float) mMaxProgress * 360, false, mPaint);
        }
        //绘制中间的圆角矩形
        mPaint.setStyle(Paint.Style.FILL);
        RectF _rectF1 = new RectF();
        // This builds a 30 dp square centred on the drawing area, whose corners are rounded by 6
        // dp.
        _rectF1.left = width / 2 - ScreenUtils.dip2px(mContext, 15f);
        _rectF1.top = height / 2 - ScreenUtils.dip2px(mContext, 15f);
        _rectF1.right = width / 2 + ScreenUtils.dip2px(mContext, 15f);
        _rectF1.bottom = height / 2 + ScreenUtils.dip2px(mContext, 15f);
        canvas.drawRoundRect(_rectF1, ScreenUtils.dip2px(mContext, 6f), ScreenUtils.dip2px(mContext, 6f), mPaint);
    }

    /**
     * 获取最大值，默认100
     */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * 设置进度最大值
     *
     * @param maxProgress 最大进度默认100，用百分比计算
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * 非UI线程设置当前进度
     */
    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        // postInvalidate queues the redraw on the UI thread, so it can be called from a worker
        // thread, while setProgress uses invalidate and must run on the UI thread.
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }


}
