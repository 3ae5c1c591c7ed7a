/*
 * Zooms and pans by changing the view's own scale and translation rather than the image matrix. A
 * ScaleGestureDetector handles pinches and a GestureDetector double taps, taps and drags, both fed
 * every event from onTouchEvent; zoom clamps the scale to 1..3 and recentres at 1.
 */
package com.weltetia.common.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可双指缩放、双击放大还原、放大后拖动的图片
 */
public class UnNetTouchImageView extends UnNetImageView {
    private static final float MAX_SCALE = 3f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public UnNetTouchImageView(Context context) {
        this(context, null);
    }

    public UnNetTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the current scale, so factors 1.5 then 1.5 from scale
                // 1 give 2.25.
                zoom(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(isZoomed() ? 1f : MAX_SCALE);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                // With the default centre pivot, scale s pushes each edge out by width * (s - 1) /
                // 2; a 400-pixel-wide view at scale 3 may shift up to 400 either way before an
                // edge shows.
                float maxX = getWidth() * (getScaleX() - 1) / 2;
                float maxY = getHeight() * (getScaleY() - 1) / 2;
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - dx * getScaleX())));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - dy * getScaleY())));
                return true;
            }
        });
    }

    private void zoom(float scale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
        // Returning to 1 drops any pan so the image sits centred again.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * 图片是否处于放大状态
     */
    public boolean isZoomed() {
        return getScaleX() > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the parent is told not to intercept, so drags pan the image instead of
        // scrolling the parent.
        getParent().requestDisallowInterceptTouchEvent(isZoomed());
        return true;
    }
}
