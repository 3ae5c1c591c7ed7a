/*
 * Sets the status bar color and optionally dark status bar icons, each only on the API levels that
 * support it.
 */
package com.weltetia.mpaas.demo.modules;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarUtil2 {

    public static void setStatusBarColor(Window window, final int color, boolean isHideStatusBarIcon){
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(color);
        }
        // light status bar: draws the status bar icons dark
        if (isHideStatusBarIcon && Build.VERSION.SDK_INT >= 23) {
            // Setting this replaces any other system UI flags on the decor view.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
