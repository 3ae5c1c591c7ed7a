package com.weltetia;

import android.content.Context;

/**
 * Hands out the application context that SdkInitializer.init keeps.
 */
public class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    static void setContext(Context context) {
        AppContextHolder.context = context;
    }
}
