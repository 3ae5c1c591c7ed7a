package com.jd.android.oaid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The OAID SDK's key-value store, the private preferences "oaid".
 */
public final class PreferenceStore {
    private static SharedPreferences preferences;

    /**
     * Opens the store once; later calls keep the first one.
     */
    public static synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("oaid", Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
