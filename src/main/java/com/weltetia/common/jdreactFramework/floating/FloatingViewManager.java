/*
 * Process-wide singleton owning a single floating icon that it moves between host FrameLayouts.
 * attachTo and attachToLayout remember the target layout through a weak reference and move an
 * existing icon there. show builds the FloatingIconView once from the stored layout, icon and
 * params and adds it to the remembered parent. detachFrom and detachFromLayout take it out and
 * forget that parent. If show runs before any attach, the view is built but added only by a later
 * attach.
 */
package com.weltetia.common.jdreactFramework.floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.weltetia.res.R;

import java.lang.ref.WeakReference;

/**
 * 悬浮小窗管理类
 */
public class FloatingViewManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile FloatingViewManager instance;

    private int layoutRes = R.layout.en_floating_view;
    private MagnetView magnetView;
    private WeakReference<FrameLayout> parentRef;
    private int iconRes = R.drawable.jdreact_debug_icon;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * Anchors the icon bottom-left with a 13 px left margin and a 500 px bottom margin; these are
     * raw pixels, not dp.
     */
    private FrameLayout.LayoutParams createDefaultParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.setMargins(13, params.topMargin, params.rightMargin, 500);
        return params;
    }

    public static FloatingViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatingViewManager.class) {
                if (instance == null) {
                    instance = new FloatingViewManager();
                }
            }
        }
        return instance;
    }

    private FloatingViewManager() {
        layoutParams = createDefaultParams();
    }

    /**
     * Read only when show first builds the view, so changing it afterwards does not alter an icon
     * already shown.
     */
    public FloatingViewManager setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    private void addToParent(View view) {
        if (getParentLayout() == null) {
            return;
        }
        getParentLayout().addView(view);
    }

    /**
     * Returns null for a null activity or when the lookup or cast throws, so callers treat failure
     * like "no layout".
     */
    private FrameLayout findContentView(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            return contentView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public FloatingViewManager attachTo(Activity activity) {
        FrameLayout contentView = findContentView(activity);
        attachToLayout(contentView);
        return this;
    }

    /**
     * Passing null stores an empty reference, so the manager forgets its parent without removing
     * the icon from wherever it currently sits.
     */
    public FloatingViewManager attachToLayout(FrameLayout frameLayout) {
        //已经attach过，并且是attach到了相同的window，则不继续
        if (frameLayout != null && magnetView != null && magnetView.getParent() == frameLayout) {
            return this;
        }

        // Removes the icon from its old parent first, because addView throws if the view already
        // has a parent.
        if (frameLayout != null && magnetView != null && magnetView.getParent() != null) {    //如果已经attach到其他window上，先脱离
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }
        parentRef = new WeakReference<>(frameLayout);
        if (magnetView != null && frameLayout != null) {    //如果已有悬浮view，添加到新的layout
            frameLayout.addView(magnetView);
        }
        return this;
    }

    /**
     * Does nothing before show has created the view, and the listener is not stored for later, so
     * call it after show.
     */
    public FloatingViewManager setMagnetViewListener(MagnetViewListener listener) {
        if (magnetView != null) {
            magnetView.setMagnetViewListener(listener);
        }
        return this;
    }

    private void attachMagnet() {
        // The lock plus the null check ensure only one view is ever created, even if show races.
        synchronized (this) {
            if (magnetView != null) {
                return;
            }
            // Built with the ContextProvider context rather than the host activity, so the view
            // can be moved across activities.
            magnetView = new FloatingIconView(ContextProvider.getContext(), layoutRes);
            magnetView.setLayoutParams(layoutParams);
            ((FloatingIconView) magnetView).setIconImage(iconRes);
            addToParent((View) magnetView);
        }
    }

    private FrameLayout getParentLayout() {
        if (parentRef == null) {
            return null;
        }
        return parentRef.get();
    }

    public FloatingViewManager show() {
        attachMagnet();
        return this;
    }

    public FloatingViewManager detachFrom(Activity activity) {
        FrameLayout contentView = findContentView(activity);
        detachFromLayout(contentView);
        return this;
    }

    /**
     * Removes the icon only while it is attached to a window. The parent is forgotten only if it
     * is this layout, so detaching from some other layout keeps the remembered one.
     */
    public FloatingViewManager detachFromLayout(FrameLayout frameLayout) {
        if (magnetView != null && frameLayout != null && ViewCompat.isAttachedToWindow(magnetView)) {
            frameLayout.removeView(magnetView);
        }
        if (getParentLayout() == frameLayout) {
            parentRef = null;
        }
        return this;
    }
}
