package com.weltetia.common.jdreactFramework.floating;

import android.content.Context;

public class ScreenUtil {
    /** The highest y a floating view may take: below the status bar. */
    public static int getTopLimit(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
