/*
 * Converts sp and dp values to pixels using the system-wide display metrics from
 * Resources.getSystem().
 */
package com.jd.lib.un.basewidget.widget.multi.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {
    /**
     * Convert sp to px
     */
    public static int spToPx(float spValue) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values half up, e.g. 14 sp at scaledDensity
        // 2.75 gives 38.5 + 0.5 = 39.
        return (int) (spValue * metrics.scaledDensity + 0.5f);
    }

    /**
     * Convert dp to px
     */
    public static int dpToPx(float dpValue) {
        final float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
