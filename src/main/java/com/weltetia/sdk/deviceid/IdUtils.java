package com.weltetia.sdk.deviceid;

import android.text.TextUtils;

import com.weltetia.sdk.uuid.UuidConfig;

/**
 * Device ids have the form "imei-mac" (either part may be empty), or are a random 32-digit hex id
 * when no source gives a value.
 */
public class IdUtils {

    public static String buildId(UuidConfig config) {
        return config.getInfo("imei") + "-" + config.getInfo("mac");
    }

    /**
     * Whether the id was built from exactly the sources that the config turns on.
     */
    public static boolean matches(String id, UuidConfig config) {
        int dash = id.indexOf('-');
        if (dash < 0) {
            return !config.isImeiEnabled() && !config.isMacEnabled();
        }
        boolean hasImei = dash > 0;
        boolean hasMac = dash < id.length() - 1;
        return hasImei == config.isImeiEnabled() && hasMac == config.isMacEnabled();
    }

    /**
     * An id made only of zeros and dashes (e.g. an emulator's IMEI) is not valid.
     */
    public static boolean isValid(String id) {
        return !TextUtils.isEmpty(id) && !id.matches("[0-]*");
    }
}
