/*
 * Draggable FrameLayout that follows the finger and then glides to the nearer side edge. A down
 * event records positions, refreshes bounds from the parent and cancels any glide. Moves follow
 * the finger's raw offset with Y clamped. On up the view snaps to the side its X is on, and it
 * counts as a click if the press lasted under 150 ms. onConfigurationChanged keeps the portrait Y
 * across a landscape round trip.
 */
package com.weltetia.common.jdreactFramework.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 磁铁吸附 view
 */
public class MagnetView extends FrameLayout {

    /**
     * Captured at ACTION_DOWN; moves are computed as offsets from these, not summed per event, so
     * rounding never accumulates.
     */
    private float downViewX, downViewY, downRawX, downRawY;
    private long downTime;
    /**
     * Largest X that keeps the view inside its parent (parent width minus own width); stays 0
     * until updateBounds runs with a parent.
     */
    protected int maxX;
    /**
     * The parent's full height, not height minus the view, so users subtract getHeight themselves.
     */
    private int maxY;
    private int minY;
    protected MoveTask mover;
    private MagnetViewListener listener;
    /**
     * Y remembered on switching to landscape. 0 means nothing saved, so a real Y of 0 is never
     * restored.
     */
    private float savedY;

    public MagnetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void moveBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    private void onTouchMove(MotionEvent event) {
        setX(downViewX + event.getRawX() - downRawX);
        // Example: view at Y 300, finger down at raw 900 and now at 1000 gives y 400. With maxY
        // 1920 and height 100, y is capped at 1820, and it is floored at minY.
        float y = downViewY + event.getRawY() - downRawY;
        float top = y < minY ? minY : y;
        setY(top > maxY - getHeight() ? maxY - getHeight() : top);
    }

    private void saveY(boolean isLand) {
        if (isLand) {
            savedY = getY();
        }
    }

    private void onTouchDown(MotionEvent event) {
        downViewX = getX();
        downViewY = getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    private void init() {
        mover = new MoveTask();
        minY = ScreenUtil.getTopLimit(getContext());    //顶部边界的初始值
        setClickable(true);
    }

    private void resetSavedY() {
        savedY = 0;
    }

    protected void onMagnetClick() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    private boolean stickLeft = true;

    public void moveToEdge(boolean isLeft, boolean isLand) {
        // Target X is 13 px from the left, or maxX minus 13 on the right; with parent width 1080
        // and view width 100, maxX is 980 and the target is 967.
        float moveDistance = isLeft ? 13.0F : maxX - 13;
        float y = getY();
        // On returning to portrait the saved Y is used once and then cleared.
        if (!isLand && savedY != 0) {
            y = savedY;
            resetSavedY();
        }
        // Y is clamped to 0 through maxY minus height; the lower bound here is 0, not minY.
        mover.moveTo(moveDistance, Math.min(Math.max(0, y), maxY - getHeight()));
    }

    protected boolean isClick() {
        long duration = System.currentTimeMillis() - downTime;
        return duration < 150;
    }

    protected void updateBounds() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            maxX = parent.getWidth() - getWidth();
            maxY = parent.getHeight();
        }
    }

    public void stickToEdge() {
        moveToEdge(isOnLeftSide(), false);
    }

    /**
     * Also records the result in stickLeft, which the rotation handler reuses. With maxX 980 the
     * half is 490, so X 400 counts as left.
     */
    protected boolean isOnLeftSide() {
        int half = maxX / 2;
        return stickLeft = getX() < half;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only Y is saved now; the bounds update and snap are posted so they run after this
        // callback returns and read the parent's size then. The snap uses stickLeft, the last side
        // chosen.
        if (getParent() != null) {
            //记录竖屏高度
            final boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            saveY(isLand);

            ((ViewGroup) getParent()).post(new Runnable() {
                @Override
                public void run() {
                    updateBounds();
                    //切换回竖屏的时候，使用之前保存的那个高度
                    moveToEdge(stickLeft, isLand);
                }
            });
        }
    }


    /**
     * Returns true for every non-null event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                updateBounds();
                // Cancels a running glide so it does not fight the finger.
                mover.stopMove();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // A manual drag discards any Y saved before rotation.
                resetSavedY();  //手动移动后重置保存的高度
                stickToEdge();
                if (isClick()) {
                    onMagnetClick();
                }
                break;
        }
        return true;
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    /**
     * Animates toward a target over 400 ms on the main looper, reposting itself each frame.
     */
    protected class MoveTask implements Runnable {

        private final float duration = 400f;
        private Handler handler = new Handler(Looper.getMainLooper());
        private float targetX, targetY;
        private long startTime;

        private void stopMove() {
            handler.removeCallbacks(this);
        }

        /**
         * Restarts the clock for the new target.
         */
        void moveTo(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops when the view's root is no longer attached to a parent.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame moves the elapsed fraction of the remaining gap: at 100 ms progress is
            // 0.25, so a 400 px gap shrinks by 100. Once progress reaches 1 the view lands exactly
            // on target and reposting stops.
            float progress = (float) (System.currentTimeMillis() - startTime) / duration;
            progress = Math.min(1, progress);
            float detX = (targetX - getX()) * progress;
            float dexY = (targetY - getY()) * progress;
            moveBy(detX, dexY);
            if (progress < 1) {
                handler.post(this);
            }
        }
    }
}
