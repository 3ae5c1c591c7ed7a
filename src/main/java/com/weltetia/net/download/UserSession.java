/*
 * Holds static session state: an optional id provider, the login user and the debug log switch.
 */
package com.weltetia.net.download;

import com.weltetia.device.info.DeviceInfo;

public class UserSession {
    private static UserIdProvider userIdProvider;

    /**
     * Starts empty, so ReactHttpSettings.setMd5 adds no loginUser entry while it stays empty.
     */
    private static String loginUser = "";

    public static void setDebug(boolean enabled) {
        DebugLog.setEnabled(enabled);
    }

    // Falls back to the device id when no provider is set.
    public static String getUserId() {
        if (userIdProvider != null) {
            return userIdProvider.getUserId();
        }
        return DeviceInfo.getDeviceId();
    }

    public static String getLoginUser() {
        return loginUser;
    }
}
