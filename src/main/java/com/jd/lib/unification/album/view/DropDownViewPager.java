/*
 * Extends a ViewPager so the current page can be dragged down to dismiss it, with a zoom from a
 * thumbnail rectangle on entry and a zoom back to it on exit. After the first global layout, the
 * bounds read from the host's Intent become a scale and translation that place the page view over
 * that rectangle, and an animator set brings it back to full size while a black background fades
 * in. Touch handling takes over mostly vertical downward drags, then moves and shrinks the page
 * view and dims the background. On release it either plays a dismiss animation or springs back to
 * the touch-down point. Status, anchor point and transforms live in fields shared by the touch,
 * animation and finish paths, and the host hears of each step through DropViewPagerListener, whose
 * getCurrentView supplies the view that is transformed.
 */
package com.jd.lib.unification.album.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.weltetia.common.ScreenUtils;

public class DropDownViewPager extends ViewPager {

    /**
     * Downward raw-pixel distance a move must pass, counted from the down point, before
     * onTouchEvent starts a drag; once the status is STATUS_MOVING this gap no longer applies.
     */
    public static final int  DRAG_GAP_PX      = 50;
    /**
     * Length in milliseconds of the spring-back animators that setupBack builds.
     */
    public static final int  BACK_DURATION    = 300;

    /**
     * Length in milliseconds of the enter animator set and both exit animator sets.
     */
    private static final int    DURATION = 300;
    /**
     * Raw screen coordinates of the last down event; drag offsets are measured from this point,
     * and setupBack animates back to it before resetting it to 0.
     */
    private              float  mLastMotionX;
    private              float  mLastMotionY;
    /**
     * Platform touch slop in pixels, used by onInterceptTouchEvent as the minimum straight-line
     * move before a vertical drag can be claimed.
     */
    private              int    touchSlop;
    public static final  String TAG              = "DropDownViewPager";
    public static final  int    STATUS_NORMAL    = 0;
    public static final  int    STATUS_MOVING    = 1;
    public static final  int    STATUS_BACK      = 2;
    public static final  float  MIN_SCALE_WEIGHT = 0.25F;
    /**
     * STATUS_NORMAL means idle, STATUS_MOVING is set by every setupMoving call, and STATUS_BACK is
     * set while a spring-back runs, during which onTouchEvent ignores all events.
     */
    private              int    currentStatus    = STATUS_NORMAL;
    /**
     * Last ViewPager scroll state from the page change listener; the value 1 is ViewPager's
     * dragging state, and it blocks a drop-down from starting.
     */
    private              int    currentPageStatus;
    /**
     * When false, both touch methods return false at once, so neither paging nor drop-down
     * dragging can happen.
     */
    public               boolean canScroll = true;
    /**
     * Created lazily on the first tracked event and recycled once the vertical velocity is read on
     * release.
     */
    private VelocityTracker mVelocityTracker;
    private              DropViewPagerListener dropViewPagerListener;

    // 过渡动画与返回时动画起始矩阵
    public static final  String        WIDTH             = "width";
    public static final  String        HEIGHT            = "height";
    public static final  String        LEFT              = "left";
    public static final  String        TOP               = "top";

    public static final  String EXTRA_VIEW_INFO = "EXTRA_VIEW_INFO";

    /**
     * Entry transform worked out in the global layout listener: scale and translation that map the
     * full page view onto the thumbnail rectangle. The exit animation in finishWithAnimation
     * reuses them.
     */
    private              float         mScaleX;
    private              float         mScaleY;
    private              float         mTranslationX;
    private              float         mTranslationY;
    private              float         mTargetWidth;
    private              float         mTargetHeight;
    private              int           mOriginLeft;
    private              int           mOriginTop;
    private              int           mOriginWidth;
    private              int           mOriginHeight;
    private              int           mOriginCenterX;
    private              int           mOriginCenterY;
    /**
     * Identifier the listener reported at layout time; finishWithAnimation compares it with the
     * current one to decide whether to fly back to the thumbnail.
     */
    private              String        mUniqueIdentifier;
    /**
     * Cleared while the enter animation runs; both finish methods do nothing until it is true
     * again.
     */
    private boolean enterAnimationEnd        = true;
    /**
     * Set by the first finish call and never cleared in this class, so at most one exit animation
     * starts for the life of this view.
     */
    private boolean finishWithAnimationStart = false;

    /**
     * Assigned after onInit returns, but it is only read during touch handling, which comes later.
     */
    private Context context;

    /**
     * Background alpha from the latest setupMoving call; finishWithAnimationFromDropDown
     * multiplies by it so the fade continues from the dragged level. It is not clamped here and
     * can drop below 0 on long drags, but convertPercentToBlackAlphaColor clamps it when it is
     * used.
     */
    private float currentAlpha = 1.0F;

    /**
     * True only when the Intent held valid bounds and a current view existed at layout time;
     * otherwise finishWithAnimation releases without animating.
     */
    private boolean supportAnimation = false;

    /**
     * Host callbacks: page events are forwarded, canDropDown gates each drag, getCurrentView names
     * the view to transform, getIntent supplies the thumbnail bounds and onDropDownRelease tells
     * the host the exit is done.
     */
    public interface DropViewPagerListener {
        void onPageSelected(int position);

        void onPageScrolled(int position,
                            float positionOffset,
                            int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        boolean canDropDown();

        void onDropDownRecovered(boolean fromEnterAnimation);

        void onDropDownStart(boolean isEnter);

        void onDropDownRelease(String pageMtaName, boolean willFinish);

        View getCurrentView();

        String getUniqueIdentifier();

        Intent getIntent();
    }

    public DropDownViewPager(Context context) {
        super(context);
        onInit(context);
        this.context = context;
    }

    public DropDownViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
        this.context = context;
    }

    /**
     * Starts with a transparent background so whatever lies behind stays visible until a black
     * background is set or faded in.
     */
    private void onInit(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.TRANSPARENT);
        // 监听
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentPageStatus = state;
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onPageScrollStateChanged(state);
                }
            }
        });

        // Runs after the first layout, when the current view has real size and screen position.
        // There are three fallbacks: with no listener, or with no valid bundle or no current view,
        // it sets a plain black background and skips the entry animation, and only the last two
        // report onDropDownRecovered(true).
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除layout监听
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (dropViewPagerListener == null) {
                    supportAnimation = false;
                    setBackgroundColor(Color.BLACK);
                    return;
                }
                mUniqueIdentifier = dropViewPagerListener.getUniqueIdentifier();
                //获取过渡动画所需要的初始值
                Bundle bundle = null;
                if(dropViewPagerListener.getIntent() != null){
                    bundle = dropViewPagerListener.getIntent().getBundleExtra(EXTRA_VIEW_INFO);
                }
                // A missing LEFT key reads as -1, which is taken to mean the bounds were never
                // supplied.
                if (bundle == null || bundle.getInt(LEFT, -1) == -1) {
                    supportAnimation = false;
                    setBackgroundColor(Color.BLACK);
                    dropViewPagerListener.onDropDownRecovered(true);
                    return;
                }
                final View currentView = dropViewPagerListener.getCurrentView();
                if (currentView == null) {
                    supportAnimation = false;
                    setBackgroundColor(Color.BLACK);
                    dropViewPagerListener.onDropDownRecovered(true);
                    return;
                }
                supportAnimation = true;
                mOriginLeft = bundle.getInt(LEFT, 0);
                mOriginTop = bundle.getInt(TOP, 0);
                mOriginWidth = bundle.getInt(WIDTH, 0);
                mOriginHeight = bundle.getInt(HEIGHT, 0);
                // Worked example: bounds left 100, top 300, size 200x200 give a center of (200,
                // 400). A page view at screen (0, 0) sized 1000x2000 gives scales 0.2 and 0.1, a
                // target center of (500, 1000) and a translation of (-300, -600).
                mOriginCenterX = mOriginLeft + mOriginWidth / 2;
                mOriginCenterY = mOriginTop + mOriginHeight / 2;
                int[] location = new int[2];
                currentView.getLocationOnScreen(location);
                mTargetWidth = currentView.getWidth();
                mTargetHeight = currentView.getHeight();
                // The int is divided by a float, so this is a float division and not truncated to
                // zero.
                mScaleX = (float) (mOriginWidth / mTargetWidth);
                mScaleY = (float) (mOriginHeight / mTargetHeight);
                float targetCenterX = location[0] + mTargetWidth / 2;
                float targetCenterY = location[1] + mTargetHeight / 2;
                // 位移后的中心点绝对坐标与列表原始位置有一定偏差
                mTranslationX = mOriginCenterX - targetCenterX;
                mTranslationY = mOriginCenterY - targetCenterY;

                //设置初始偏移与缩放，准备进场动画
                currentView.setTranslationX((mTranslationX));
                currentView.setTranslationY((mTranslationY));
                currentView.setScaleX(mScaleX);
                currentView.setScaleY(mScaleY);

                performEnterAnimation(currentView);
            }
        });
    }

    /**
     * Claims a gesture only when a single finger moves downward at least touchSlop in total, more
     * vertically than horizontally, and the host's canDropDown allows it. It then reports
     * onDropDownStart(false) and returns onTouchEvent's result, which is true once that method
     * begins moving the view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!canScroll) {
                return false;
            }
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used so the anchor stays steady while the page view
                    // itself is being translated under the finger.
                    mLastMotionX = ev.getRawX();
                    mLastMotionY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dropViewPagerListener == null) {
                        break;
                    }
                    // 只关心单手指事件
                    if (ev.getPointerCount() != 1) {
                        break;
                    }
                    float yDiff = ev.getRawY() - mLastMotionY;
                    float xDiff = (float) Math.abs(ev.getRawX() - mLastMotionX);
                    final float curDiff = (float) Math.abs(yDiff);
                    double distance = Math.sqrt(xDiff * xDiff + curDiff * curDiff);
                    if (yDiff > 0 && distance >= touchSlop && curDiff > xDiff && dropViewPagerListener.canDropDown()) {
                        //开始监听事件并回调
                        dropViewPagerListener.onDropDownStart(false);

                        return onTouchEvent(ev);

                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setDropViewPagerListener(DropViewPagerListener mDropViewPagerListener) {
        this.dropViewPagerListener = mDropViewPagerListener;
    }


    /**
     * Drives the drag. Moves more than DRAG_GAP_PX below the down point, or any move once
     * dragging, go to setupMoving and are consumed. On up or cancel during a drag, a downward
     * speed of at least 500 pixels per second, or a vertical travel over a quarter of the screen
     * height, dismisses; anything less springs back. Example: on a 2000-pixel screen, a slow
     * 600-pixel drag dismisses and a slow 400-pixel drag springs back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Events are dropped during a spring-back so that a new gesture cannot fight the running
        // animator.
        if (currentStatus == STATUS_BACK) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getRawX();
                mLastMotionY = ev.getRawY();

                // The down event may never arrive here when a child consumed it, in which case the
                // tracker is created on the first move instead.
                addIntoVelocity(ev);

                break;
            case MotionEvent.ACTION_MOVE:
                addIntoVelocity(ev);

                int yDiff = (int) (ev.getRawY() - mLastMotionY);
                // Before a drag starts, small downward moves and all upward moves fall through to
                // normal ViewPager handling.
                if (yDiff <= DRAG_GAP_PX && currentStatus != STATUS_MOVING) {
                    break;
                }
                // ViewPager正在横向拖动时不处理下拉
                if (currentPageStatus == 1) {
                    break;
                } else if (yDiff > DRAG_GAP_PX || currentStatus == STATUS_MOVING) {
                    setupMoving(ev.getRawX(), ev.getRawY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (currentStatus != STATUS_MOVING) {
                    break;
                }

                float x = ev.getRawX();
                float y = ev.getRawY();

                float velocity = computeYVelocity();

                if (velocity >= 500 || Math.abs(y - mLastMotionY) > ScreenUtils.getScreenHeight(context) / 4) { //判定滑动返回的阈值
                    if (dropViewPagerListener != null) {
                        // The string argument is only forwarded to onDropDownRelease when the exit
                        // ends.
                        finishWithAnimationFromDropDown("2");
                    }
                }else{
                    setupBack(x, y);
                }
                break;
        }
        // Non-drag events, and the release of a drag, still reach ViewPager so its own paging
        // state is kept consistent.
        return super.onTouchEvent(ev);
    }

    /**
     * Animates the release point back to the down point along a straight line, driving whichever
     * axis moved (vertical first) and deriving the other by linear interpolation. Example: down
     * (100, 200) and up (160, 500) animate y from 500 to 200, and at y = 350, x = (150 / 300) * 60
     * + 100 = 130.
     */
    private void setupBack(final float mUpX, final float mUpY) {
        currentStatus = STATUS_BACK;
        if (mUpY != mLastMotionY) {
            final ValueAnimator animator = ValueAnimator.ofFloat(mUpY, mLastMotionY);
            animator.setDuration(BACK_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float y = (float) valueAnimator.getAnimatedValue();
                    float x = ((y - mLastMotionY) / (mUpY - mLastMotionY)) * (mUpX - mLastMotionX) + mLastMotionX;
                    setupMoving(x, y);

                    // 复位
                    if (y == mLastMotionY && currentStatus != STATUS_NORMAL) {
                        mLastMotionY = 0;
                        mLastMotionX = 0;
                        currentStatus = STATUS_NORMAL;
                        if (dropViewPagerListener != null) {
                            dropViewPagerListener.onDropDownRecovered(false);
                        }
                    }
                }
            });
            animator.start();
        } else if (mUpX != mLastMotionX) {
            final ValueAnimator animator = ValueAnimator.ofFloat(mUpX, mLastMotionX);
            animator.setDuration(BACK_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float x = (float) valueAnimator.getAnimatedValue();
                    float y = ((x - mLastMotionX) / (mUpX - mLastMotionX)) * (mUpY - mLastMotionY) + mLastMotionY;
                    setupMoving(x, y);

                    // 复位
                    if (x == mLastMotionX) {
                        mLastMotionY = 0;
                        mLastMotionX = 0;
                        currentStatus = STATUS_NORMAL;
                    }
                }
            });
            animator.start();
        } else {
            // 抬起点与起点重合，无需回弹动画，直接复位
            currentStatus = STATUS_NORMAL;
        }
    }

    /**
     * Translates the current view by the finger's offset from the down point, and for downward
     * offsets shrinks it and dims the background, with alpha falling twice as fast as scale.
     * Example: with a 2000-pixel screen and a 500-pixel offset, scale is 0.75 and alpha is 0.5; at
     * 1000 pixels alpha reaches 0. Upward offsets keep scale and alpha at 1.
     */
    private void setupMoving(float x, float y) {
        if(dropViewPagerListener == null){
            return;
        }
        if(dropViewPagerListener.getCurrentView() == null){
            return;
        }
        // Setting STATUS_MOVING here makes onTouchEvent keep dragging even when the finger goes
        // back above the DRAG_GAP_PX threshold.
        currentStatus = STATUS_MOVING;
        float xOffset = x - mLastMotionX;
        float yOffset = y - mLastMotionY;
        float scaleWeight = 1f;
        float alpha = 1;
        if (yOffset > 0) {
            scaleWeight = (1 - Math.abs(yOffset) / (ScreenUtils.getScreenHeight(context)));
            //alpha渐变加快一倍
            alpha = (1 - Math.abs(yOffset) / (ScreenUtils.getScreenHeight(context) / 2));
        }

        ViewCompat.setTranslationX(dropViewPagerListener.getCurrentView(), xOffset);
        ViewCompat.setTranslationY(dropViewPagerListener.getCurrentView(), yOffset);

        setupScale(scaleWeight);

        setupBackground(alpha);
        currentAlpha = alpha;
    }

    /**
     * Applies one uniform scale to both axes, clamped to the range MIN_SCALE_WEIGHT to 1, so a
     * long drag never shrinks the view below a quarter.
     */
    private void setupScale(float scaleWeight) {
        if(dropViewPagerListener == null){
            return;
        }
        if(dropViewPagerListener.getCurrentView() == null){
            return;
        }
        scaleWeight = Math.max(scaleWeight, MIN_SCALE_WEIGHT);
        scaleWeight = Math.min(scaleWeight, 1);
        ViewCompat.setScaleX(dropViewPagerListener.getCurrentView(), scaleWeight);
        ViewCompat.setScaleY(dropViewPagerListener.getCurrentView(), scaleWeight);
    }

    private void setupBackground(float alpha) {
        setBackgroundColor(convertPercentToBlackAlphaColor(alpha));
    }

    /**
     * Builds an opaque-to-clear black from a fraction by clamping it to 0 to 1, scaling to 0 to
     * 255 and writing it as the alpha byte of an ARGB hex string. Example: 0.5 gives 127, which is
     * 7f, so #7f000000; 0.03 gives 7, which is padded to 07.
     */
    private int convertPercentToBlackAlphaColor(float percent) {
        String color = Integer.toHexString((int) (255 * Math.min(1.0F, Math.max(0.0F, percent)))).toLowerCase();
        return Color.parseColor("#" + (color.length() < 2 ? "0" : "") + color + "000000");
    }

    /**
     * Feeds each down and move event to the velocity tracker, obtaining a new tracker after a
     * previous one was recycled.
     */
    private void addIntoVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        if(mVelocityTracker != null && event != null){
            mVelocityTracker.addMovement(event);
        }
    }

    /**
     * Returns the vertical speed in pixels per second, positive downward, or 0 if no event was
     * tracked. The tracker is released afterwards, so each gesture starts from a fresh one.
     */
    private float computeYVelocity() {
        float yVelo = 0;
        if(mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            yVelo = mVelocityTracker.getYVelocity();
            releaseVelocity();
        }
        return yVelo;
    }

    /**
     * Nulling the field after recycling makes addIntoVelocity obtain a new tracker for the next
     * gesture.
     */
    private void releaseVelocity(){
        if(mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Packs a view's on-screen position and size under the LEFT, TOP, WIDTH and HEIGHT keys that
     * the global layout listener reads from the EXTRA_VIEW_INFO extra. A null view gives an empty
     * bundle, which that listener treats as no bounds.
     */
    public static Bundle captureValues(View view) {
        Bundle bundle = new Bundle();
        // 捕获对应的组件的坐标信息
        if (view == null) {
            return bundle;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bundle.putInt(LEFT, location[0]);
        bundle.putInt(TOP, location[1]);
        bundle.putInt(WIDTH, view.getWidth());
        bundle.putInt(HEIGHT, view.getHeight());
        return bundle;
    }

    /**
     * Runs translation and scale back to identity together over DURATION. Both scale axes start
     * from the larger of the two entry scales, so the view grows uniformly, and the background
     * alpha follows the x scale. In the example above, scaling from 0.2 to 1 fades the black from
     * alpha 51 to 255. Start and end are reported as onDropDownStart(true) and
     * onDropDownRecovered(true).
     */
    private void performEnterAnimation(final View currentView) {
        ValueAnimator transAnimatorX = ValueAnimator.ofFloat(currentView.getTranslationX(), 0.0F);
        transAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float x = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setTranslationX(currentView, x.floatValue());
                }
            }
        });
        ValueAnimator transAnimatorY = ValueAnimator.ofFloat(currentView.getTranslationY(), 0.0F);
        transAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float y = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setTranslationY(currentView, y.floatValue());
                }
            }
        });
        ValueAnimator scaleAnimatorX = ValueAnimator.ofFloat(Math.max(mScaleX, mScaleY), 1F);
        scaleAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float x = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleX(currentView, x.floatValue());
                }
                setupBackground(x);
            }
        });
        ValueAnimator scaleAnimatorY = ValueAnimator.ofFloat(Math.max(mScaleX, mScaleY), 1F);
        scaleAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float y = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleY(currentView, y.floatValue());
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(DURATION);
        animatorSet.play(transAnimatorX).with(transAnimatorY).with(scaleAnimatorX).with(scaleAnimatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                enterAnimationEnd = false;
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onDropDownStart(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed at the end so this end callback cannot fire again for this
                // animator set.
                animation.removeAllListeners();
                enterAnimationEnd = true;
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onDropDownRecovered(true);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Exit for a non-drag close. If the page still has the identifier it had when opened, the view
     * flies back to the thumbnail bounds and scale; otherwise it shrinks to nothing in place.
     * Background alpha follows the x scale, so it ends at 0 when shrinking and at the thumbnail
     * scale when flying back. Calls made during the enter animation, or after any earlier finish
     * call, are ignored.
     */
    public void finishWithAnimation(final String mta) {
        if (!enterAnimationEnd || finishWithAnimationStart) {
            return;
        }
        finishWithAnimationStart = true;
        if(dropViewPagerListener == null){
            return;
        }
        final View currentView = dropViewPagerListener.getCurrentView();

        if(!supportAnimation || currentView == null){
            dropViewPagerListener.onDropDownRelease(mta, false);
            return;
        }

        boolean toSmall = true;

        // An empty stored identifier always leads to shrinking, even if the listener's current
        // identifier is also empty.
        if(!TextUtils.isEmpty(mUniqueIdentifier)
                && TextUtils.equals(mUniqueIdentifier , dropViewPagerListener.getUniqueIdentifier())){
            toSmall = false;
        }

        ValueAnimator transAnimatorX = ValueAnimator.ofFloat(0f, mTranslationX);
        transAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float x = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setTranslationX(currentView, x.floatValue());
                }
            }
        });
        ValueAnimator transAnimatorY = ValueAnimator.ofFloat(0f, mTranslationY);
        transAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float y = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setTranslationY(currentView, y.floatValue());
                }
            }
        });
        ValueAnimator scaleAnimatorX = ValueAnimator.ofFloat(1.0F, toSmall ? 0F : Math.max(mScaleX, mScaleY));
        scaleAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float x = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleX(currentView, x.floatValue());
                }
                setupBackground(x);
            }
        });
        ValueAnimator scaleAnimatorY = ValueAnimator.ofFloat(1, toSmall ? 0F : Math.max(mScaleX, mScaleY));
        scaleAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float y = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleY(currentView, y.floatValue());
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(DURATION);
        // Shrinking in place leaves translation alone, so the view collapses toward wherever it
        // sits.
        if(toSmall){
            animatorSet.play(scaleAnimatorX).with(scaleAnimatorY);
        }else {
            animatorSet.play(transAnimatorX).with(transAnimatorY).with(scaleAnimatorX).with(scaleAnimatorY);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onDropDownStart(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if(dropViewPagerListener != null){
                    dropViewPagerListener.onDropDownRelease(mta, true);
                }
            }
        });
        animatorSet.start();
    }

    //下拉消失动画
    public void finishWithAnimationFromDropDown(final String mta) {
        if (!enterAnimationEnd || finishWithAnimationStart) {
            return;
        }
        // The flag is set before the listener check, so a call without a listener still blocks any
        // later finish.
        finishWithAnimationStart = true;
        if(dropViewPagerListener == null){
            return;
        }
        final View currentView = dropViewPagerListener.getCurrentView();

        // Without a current view the host is told to close without an animation, through
        // willFinish false.
        if(currentView == null){
            dropViewPagerListener.onDropDownRelease(mta, false);
            return;
        }
        ValueAnimator scaleAnimatorX = ValueAnimator.ofFloat(currentView.getScaleX(), 0F);
        scaleAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float x = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleX(currentView, x.floatValue());
                }
                // Multiplying by the dragged alpha keeps the background no darker than it was at
                // release, and a negative alpha simply clamps to fully clear.
                setupBackground(x * currentAlpha);
            }
        });
        ValueAnimator scaleAnimatorY = ValueAnimator.ofFloat(currentView.getScaleY(), 0F);
        scaleAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float y = (Float) valueAnimator.getAnimatedValue();
                if (currentView != null) {
                    ViewCompat.setScaleY(currentView, y.floatValue());
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(DURATION);
        animatorSet.play(scaleAnimatorX).with(scaleAnimatorY);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (null != dropViewPagerListener) {
                    dropViewPagerListener.onDropDownStart(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if(dropViewPagerListener != null){
                    dropViewPagerListener.onDropDownRelease(mta, true);
                }
            }
        });
        animatorSet.start();
    }

}
