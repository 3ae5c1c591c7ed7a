/*
 * Turns a page's answers from IStatusController into window settings: init makes the status bar
 * transparent with content beneath it, setStatusBar4Base and setStatusBarLightMode switch to dark
 * icons, and setDefaultBg paints a fallback background. The remaining helpers read the status bar
 * height and compare device models.
 */
package com.weltetia.common.unification.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：只对实现了 {@link IStatusController} 且允许透明状态栏的页面生效
 */
public class UnStatusBarTintUtil {

    public static boolean isEnable(Activity activity) {
        // All three must hold: API 23 or later, the Activity implements the controller, and it
        // asks for transparency; otherwise init does nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity instanceof IStatusController
                && ((IStatusController) activity).statusBarTransparentEnable();
    }

    /**
     * 在 setContentView 之前调用：内容延伸到透明的状态栏下
     */
    public static void init(Activity activity) {
        if (!isEnable(activity)) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // This call sets the visibility flags outright, which is why it runs before
        // setStatusBarLightMode, whose OR keeps them.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * @param hint 0 白色字体，1 黑色字体
     */
    public static void setStatusBar4Base(Activity activity, int hint) {
        // Hint 0 changes nothing, so it does not clear a light mode already set.
        if (hint == 1) {
            setStatusBarLightMode(activity);
        }
    }

    public static boolean setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /**
     * 无法使用黑色字体时给状态栏一个深色底，保证白色字体可读
     */
    public static void setDefaultBg(Activity activity, boolean transparent) {
        activity.getWindow().setStatusBarColor(transparent ? Color.TRANSPARENT : Color.BLACK);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform lacks the dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 机型比较，忽略空格和大小写，例如 "Nexus 5X" 与 "Nexus5X" 相同
     */
    public static boolean equalsModel(String model) {
        return Build.MODEL != null && model != null
                && Build.MODEL.replace(" ", "").equalsIgnoreCase(model.replace(" ", ""));
    }
}
