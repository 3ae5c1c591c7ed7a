/*
 * Holds which device-id sources are switched on and a per-read map of source values. Builder
 * collects the switches, each on by default, and build() copies them into final fields. prepare()
 * must run before each read: it empties the map and seeds "imei" and "mac" from DeviceIdStorage,
 * after which the chain's steps add values with putInfo and read them with getInfo.
 */
package com.weltetia.sdk.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.sdk.deviceid.DeviceIdStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Which sources the device id may be read from (IMEI, Wi-Fi MAC, Android ID, serial), and the
 * source values known during one read.
 */
public class UuidConfig {
    private final Context context;
    private final boolean readImei;
    private final boolean readMac;
    private final boolean readAndroidId;
    private final boolean readSerial;
    /**
     * Emptied by every prepare(), so its values last for one read only.
     */
    private final Map<String, String> info = new HashMap<>();

    private UuidConfig(Builder builder) {
        context = builder.context;
        readImei = builder.readImei;
        readMac = builder.readMac;
        readAndroidId = builder.readAndroidId;
        readSerial = builder.readSerial;
    }

    public Context getContext() {
        return context;
    }

    public boolean isImeiEnabled() {
        return readImei;
    }

    public boolean isMacEnabled() {
        return readMac;
    }

    public boolean isAndroidIdEnabled() {
        return readAndroidId;
    }

    /**
     * A stored id that was built from other sources is still used: the id stays stable.
     */
    public boolean isStrictCache() {
        return false;
    }

    /**
     * Starts a read from the source values stored by earlier reads.
     */
    public void prepare() {
        // Clearing first stops values put during the previous read from showing up in this one.
        info.clear();
        info.put("imei", DeviceIdStorage.getInstance().get("imei"));
        info.put("mac", DeviceIdStorage.getInstance().get("mac"));
    }

    public void putInfo(String key, String value) {
        info.put(key, value);
    }

    public String getInfo(String key) {
        String value = info.get(key);
        // A missing key, a null value and an empty string all come back as "", so callers never
        // get null.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public static class Builder {
        private Context context;
        /**
         * Every source starts enabled; a setter with false switches that source off before
         * build().
         */
        private boolean readImei = true;
        private boolean readMac = true;
        private boolean readAndroidId = true;
        private boolean readSerial = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setReadImei(boolean readImei) {
            this.readImei = readImei;
            return this;
        }

        public Builder setReadMac(boolean readMac) {
            this.readMac = readMac;
            return this;
        }

        public Builder setReadAndroidId(boolean readAndroidId) {
            this.readAndroidId = readAndroidId;
            return this;
        }

        public Builder setReadSerial(boolean readSerial) {
            this.readSerial = readSerial;
            return this;
        }

        public UuidConfig build() {
            return new UuidConfig(this);
        }
    }
}
