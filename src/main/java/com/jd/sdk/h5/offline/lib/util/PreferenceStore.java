/*
 * Static wrapper around one private SharedPreferences file named "H5-Offline", opened lazily from
 * the Bentley application on first use. Writes use apply, so a value is visible to later reads in
 * this process at once, while the disk write finishes asynchronously.
 */
package com.jd.sdk.h5.offline.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.sdk.h5.offline.lib.Bentley;

/**
 * 存储key-value/Preference
 */
public final class PreferenceStore {
    private static SharedPreferences preferences;

    /**
     * The method is synchronized, so concurrent first calls create the instance only once. Later
     * calls return the cached instance, and the Bentley application must be available on the first
     * call.
     */
    public static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = Bentley.getInstance().getApplication().getApplicationContext().
                    getSharedPreferences("H5-Offline", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * Lets callers tell an absent key from a stored default, as shouldReInstall does before
     * reading its int.
     */
    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

}
