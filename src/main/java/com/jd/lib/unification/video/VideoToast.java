/*
 * Shows a short toast centred near the top of the screen. The last toast is kept in a static field
 * shared by showToast and cancel. Any earlier toast from this class is cancelled first, so at most
 * one of them is shown at a time.
 */
package com.jd.lib.unification.video;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 拍摄与编辑页的提示：同一时间只显示一条，距屏幕顶部 yOffset 像素
 */
public class VideoToast {
    private static Toast toast;

    public static void showToast(Context context, String text, int yOffset) {
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
