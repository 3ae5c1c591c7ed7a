package com.weltetia.mpaas.demo.startup;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The start screen's window: full screen, without the status bar.
 */
public class StartupHelper {

    public static void init(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
