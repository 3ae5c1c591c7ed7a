/*
 * Stateless helpers for Fresco drawee views: converting ImageView scale types, choosing a resize
 * target before decoding, resizing wrap-content views once image dimensions arrive, and making a
 * click toggle an animation. Nothing is shared between calls, so they can be used in any order.
 */
package com.jd.drawee.util;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Drawee view utils
 */
public class DraweeViewUtils {

    /**
     * Maps an ImageView scale type to a ScalingUtils.ScaleType value. Null input, and any type not listed below
     * such as MATRIX, gives null.
     */
    public static ScalingUtils.ScaleType toHierarchyScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return null;
        }

        ScalingUtils.ScaleType hierarchyScaleType = null;
        switch (scaleType) {
            case CENTER:
                hierarchyScaleType = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                hierarchyScaleType = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                hierarchyScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case FIT_XY:
                hierarchyScaleType = ScalingUtils.ScaleType.FIT_XY;
                break;
            case FIT_CENTER:
                hierarchyScaleType = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_END:
                hierarchyScaleType = ScalingUtils.ScaleType.FIT_END;
                break;
            case FIT_START:
                hierarchyScaleType = ScalingUtils.ScaleType.FIT_START;
                break;
            default:
                break;
        }

        return hierarchyScaleType;
    }

    /**
     * Picks a size from the view's laid-out size, then its layout params, then
     * widthPixels/heightPixels of the screen. A null view gets that last pair.
     */
    public static ResizeOptions getTargetSize(View view) {
        // Zero marks a side as unknown; any value still non-positive at the end falls back to the
        // screen.
        int width = 0;
        int height = 0;
        if (view == null) {
            // Both sides come from the system display metrics, not from the view's window.
            return new ResizeOptions(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // A WRAP_CONTENT side skips the measured size. Its param is -2, so it always ends at
            // the screen value.
            if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = view.getWidth();
            }
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = view.getHeight();
            }

            // Before layout getWidth() is 0, so a fixed 200px param is used. MATCH_PARENT (-1)
            // stays non-positive and falls through to the screen size.
            if (width <= 0) {
                width = params.width;
            }
            if (height <= 0) {
                height = params.height;
            }
        }
        // Example: MATCH_PARENT by 200 params before layout give width -1, which becomes the
        // screen width, and height 200.
        if (width <= 0) {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return new ResizeOptions(width, height);
    }

    /**
     * 设置width or height -2时， image INFO resize view
     */
    public static void adjustViewSize(ImageInfo info, View view) {
        // view must not be null; nothing changes unless a side is WRAP_CONTENT (-2) and the image
        // has a positive width and height.
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null && (layoutParams.width == -2 || layoutParams.height == -2)) {
            if (info == null) {
                return;
            }
            final int reHeight = info.getHeight();
            final int reWidth = info.getWidth();
            if (reHeight > 0 && reWidth > 0) {
                if (layoutParams.width == -2 && layoutParams.height == -2) {//避免和布局冲突
                    // With both sides wrapping, the view takes the image's pixel size, e.g.
                    // 300x150.
                    view.getLayoutParams().width = reWidth;
                    view.getLayoutParams().height = reHeight;
                    view.requestLayout();
                } else {
                    final boolean isDraweeView = view instanceof SimpleDraweeView;  //是不是SimpleDraweeView
                    final SimpleDraweeView simpleDraweeView = isDraweeView ? (SimpleDraweeView) view : null;
                    if (isDraweeView && simpleDraweeView.getAspectRatio() > 0) { // 已经设置了ratio
                        return;
                    }
                    // 只要x/y 存在-2的情况
                    if (layoutParams.width == -2
                            || layoutParams.height == -2) {
                        // A fixed height scales the width by the image ratio with integer
                        // division, e.g. height 100 and a 300x150 image give width 300*100/150 =
                        // 200.
                        if (layoutParams.height > 0) {
                            view.getLayoutParams().width = reWidth * layoutParams.height / reHeight;
                        } else if (layoutParams.width > 0) {
                            // For example, width 200 and a 300x150 image give height 150*200/300 =
                            // 100.
                            view.getLayoutParams().height = reHeight * layoutParams.width / reWidth;
                        } else {
                            // Reached when the other side is MATCH_PARENT or 0; a drawee keeps its
                            // params and gets the ratio width/height, e.g. 2.0 for 300x150, while
                            // other views take the image's size.
                            if (isDraweeView) {
                                simpleDraweeView.setAspectRatio((float) reWidth / reHeight);
                            } else {
                                view.getLayoutParams().width = reWidth;
                                view.getLayoutParams().height = reHeight;
                            }
                        }
                        // One layout request covers whichever branch changed the params.
                        view.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if either argument is null; otherwise replaces any click listener on the view
     * with one that stops a running animation or starts a stopped one.
     */
    public static void bindPlayPauseOnClick(View clickView, final Animatable animatable) {
        if (clickView != null && animatable != null) {
            clickView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (animatable.isRunning()) {
                        animatable.stop();
                    } else {
                        animatable.start();
                    }
                }
            });
        }
    }
}
