package com.weltetia.common.jdreactFramework.file;

/**
 * The framework's log: com.weltetia.common.LogUtil (error, warn ...) with log() for debug output.
 */
public class LogUtil extends com.weltetia.common.LogUtil {
    public static void log(String tag, String message) {
        debug(tag, message);
    }
}
