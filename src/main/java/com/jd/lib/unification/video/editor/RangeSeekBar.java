/*
 * Custom view with two draggable thumbs that select a sub-range of [absoluteMin, absoluteMax].
 * valueToX and xToValue map values linearly onto the track that lies between the thumb widths.
 * onTouchEvent picks the nearer thumb on down, moves it on move while keeping the values at least
 * minCutTime apart, and reports to the listener. onDraw dims the area outside the range and draws
 * the thumbs and a frame. The public setters clamp only to the absolute bounds and to the other
 * value, not to minCutTime.
 */
package com.jd.lib.unification.video.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.weltetia.common.ScreenUtils;

/**
 * 双滑块区间选择条，两端之间至少相隔 minCutTime。数值与横向像素成正比。
 */
public class RangeSeekBar extends View {
    public enum Thumb {MIN, MAX}

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    /**
     * Smallest gap between the two values that dragging allows; it is 0 until setMinCutTime is
     * called.
     */
    private long minCutTime;
    private boolean notifyWhileDragging;
    /**
     * Thumb being dragged, or null between gestures.
     */
    private Thumb pressedThumb;
    /**
     * Width in pixels of each thumb (10dp). The track runs from thumbWidth to getWidth() -
     * thumbWidth.
     */
    private final int thumbWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener listener;

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin,
                                         Thumb pressedThumb);
    }

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        thumbWidth = ScreenUtils.dip2px(context, 10);
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public void setSelectedMinValue(long value) {
        // Clamped to [absoluteMin, selectedMax]: with absoluteMin 0 and selectedMax 5000, a value
        // of 8000 becomes 5000.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public void setMinCutTime(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(long value) {
        int range = getWidth() - 2 * thumbWidth;
        // For example, with width 520, thumbWidth 20 and a range of 0 to 10000, the value 5000
        // maps to 20 + 480 * 0.5 = 260. An empty absolute range places every value at thumbWidth.
        return thumbWidth + (absoluteMax == absoluteMin ? 0 : range * (value - absoluteMin) / (float) (absoluteMax - absoluteMin));
    }

    private long xToValue(float x) {
        // Inverse of valueToX. x is clamped onto the track, and the track length is kept at least
        // 1 so a view with no width yet does not divide by zero.
        int range = Math.max(1, getWidth() - 2 * thumbWidth);
        float ratio = Math.max(0, Math.min(1, (x - thumbWidth) / range));
        return absoluteMin + (long) (ratio * (absoluteMax - absoluteMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float toMin = Math.abs(event.getX() - valueToX(selectedMin));
            float toMax = Math.abs(event.getX() - valueToX(selectedMax));
            // A touch more than two thumb widths from both thumbs is ignored. Returning false on
            // down means this view gets no further events of that gesture. On a tie, MIN wins.
            pressedThumb = Math.min(toMin, toMax) > thumbWidth * 2 ? null : toMin <= toMax ? Thumb.MIN : Thumb.MAX;
            if (pressedThumb == null) {
                return false;
            }
            // Keeps scrolling parents from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE && pressedThumb != null) {
            long value = xToValue(event.getX());
            if (pressedThumb == Thumb.MIN) {
                // With selectedMax 8000 and minCutTime 3000, MIN stops at 5000.
                selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - minCutTime));
            } else {
                selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + minCutTime));
            }
            invalidate();
            // Without notifyWhileDragging, moves only redraw, and the listener hears only the
            // down, up and cancel events of a gesture.
            if (!notifyWhileDragging) {
                return true;
            }
        }
        if (pressedThumb != null && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, pressedThumb == Thumb.MIN, pressedThumb);
        }
        // Cleared only after the listener call, so the up report still says which thumb was
        // released.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedThumb = null;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = valueToX(selectedMin);
        float right = valueToX(selectedMax);
        int height = getHeight();
        paint.setColor(0x99000000);
        // The dimmed areas stop at the outer edge of each thumb.
        canvas.drawRect(0, 0, left - thumbWidth, height, paint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), height, paint);
        paint.setColor(Color.WHITE);
        // The MIN thumb sits just left of its value's x and the MAX thumb just right of its own.
        // At the absolute bounds, they fill the padding at each end.
        canvas.drawRect(left - thumbWidth, 0, left, height, paint);
        canvas.drawRect(right, 0, right + thumbWidth, height, paint);
        float line = thumbWidth / 4f;
        canvas.drawRect(left, 0, right, line, paint);
        canvas.drawRect(left, height - line, right, height, paint);
    }
}
