/*
 * Holds one preferences-backed store for the device-id chain. init must run before getInstance,
 * which returns null until then, and builds a new store only when the application context differs.
 * Values are strings by key, with the id under "id".
 */
package com.weltetia.sdk.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.sdk.uuid.UuidConfig;

/**
 * The device id and the source values read for it, kept in the preferences "device_id".
 */
public class DeviceIdStorage {
    private static final String KEY_ID = "id";
    private static DeviceIdStorage instance;

    private final Context context;
    private final SharedPreferences preferences;

    private DeviceIdStorage(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    }

    public static synchronized void init(UuidConfig config) {
        Context context = config.getContext().getApplicationContext();
        // Comparing application contexts lets repeated init calls keep the same store.
        if (instance == null || instance.context != context) {
            instance = new DeviceIdStorage(context);
        }
    }

    public static DeviceIdStorage getInstance() {
        return instance;
    }

    public String get(String key) {
        // A key never written reads as an empty string, not null.
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStoredId() {
        return get(KEY_ID);
    }

    public void storeId(String id) {
        put(KEY_ID, id);
    }
}
