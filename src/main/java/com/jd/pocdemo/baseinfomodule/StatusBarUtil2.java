/*
 * Sets a window's status bar color and, for light backgrounds on Android M and later, switches its
 * icons to dark.
 */
package com.jd.pocdemo.baseinfomodule;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarUtil2 {

    public static void setStatusBarColor(Window window, int color, boolean isLight) {
        window.setStatusBarColor(color);
        // Dark status bar icons for a light background
        if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces all other system UI visibility flags with just this one.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
