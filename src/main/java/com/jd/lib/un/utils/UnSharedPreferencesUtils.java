/*
 * Keeps boolean flags in one private preference file; each call fetches that file again from the
 * given context.
 */
package com.jd.lib.un.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UnSharedPreferencesUtils {
    private static final String NAME = "un_shared_preferences";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    /**
     * apply writes to disk in the background, but a getBoolean right after already sees the new
     * value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
