package com.jd.drawee.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.common.logging.FLog;

public class DrawableUtils {
    /**
     * Returns null when either intrinsic side exceeds widthPixels or heightPixels of the screen. A
     * drawable with no intrinsic size (-1) passes.
     */
    public static Drawable limitDrawableSize(Drawable drawable) {
        if (drawable != null) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();

            if (width > Resources.getSystem().getDisplayMetrics().widthPixels
                    || height > Resources.getSystem().getDisplayMetrics().heightPixels) {
                drawable = null;
                FLog.w("DrawableUtil", "too big drawable：" + width + "x" + height);
            }
        }
        return drawable;
    }
}
