package com.jd.android.baseinfo.device.log;

import com.weltetia.sdk.log.LogFacade;

/**
 * Debug logs of the BaseInfo SDK, through LogFacade while debug is on.
 */
public class BaseInfoLogger {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            LogFacade.debug(tag, msg);
        }
    }
}
