package com.jd.drawee.util;

import android.graphics.drawable.Drawable;

public class DrawableUtils {
    /**
     * Returns null when either intrinsic side exceeds widthPixels or heightPixels of c_2.e(). A
     * drawable with no intrinsic size (-1) passes.
     */
    public static Drawable limitDrawableSize(Drawable drawable) {
        if (drawable != null) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();

            if (width > com.facebook.drawee.a.a.c_2.e().widthPixels
                    || height > com.facebook.drawee.a.a.c_2.e().heightPixels) {
                drawable = null;
                com.facebook.common.e.a_2.a("DrawableUtil", "too big drawable：" + width + "x" + height);
            }
        }
        return drawable;
    }
}
