/*
 * Keeps one static Context for getContext; it is null until init runs, and init prefers the
 * application context.
 */
package com.weltetia.mpaas.demo.utils;

import android.content.Context;

/**
 * Holds the application context from MyApp.attachBaseContext on.
 */
public class ContextUtils {

    private static Context context;

    public static void init(Context base) {
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
    }

    public static Context getContext() {
        return context;
    }
}
