package com.weltetia.sdk.deviceid;

import com.weltetia.sdk.log.LogFacade;

/**
 * Logs of the device-id chain, through the SDK's LogFacade.
 */
public class DeviceIdLogger {
    private static final String TAG = "DeviceId";

    public static void debug(String msg) {
        LogFacade.debug(TAG, msg);
    }

    public static void error(Throwable e) {
        LogFacade.error(TAG, e);
    }
}
