/*
 * Static facade that passes each log call to the ReactLogListener held by AppHolder; with no
 * listener registered, the message is dropped silently.
 */
package com.weltetia.common.jdreactFramework.log;

import com.weltetia.common.jdreactFramework.AppHolder;

public class ReactLog {
    /**
     * 打印详细信息
     *
     * @param code error code
     * @param log  message
     */
    public static void logDetail(int type, int code, String log) {
        // The listener is fetched on every call, so one registered later takes effect at once
        // without caching.
        ReactLogListener logListener = AppHolder.getInstance().getReactLogListener();
        if (logListener != null) {
            logListener.logDetail(type, code, log);
        }
    }

    /**
     * 打印信息
     */
    public static void logMessage(int type, String log){
        ReactLogListener logListener = AppHolder.getInstance().getReactLogListener();
        if (logListener != null) {
            logListener.logMessage(type, log);
        }
    }

    /**
     * 打印普通信息
     */
    public static void logInfo(String log) {
        ReactLogListener logListener = AppHolder.getInstance().getReactLogListener();
        if (logListener != null) {
            logListener.logInfo(log);
        }
    }

    /**
     * 打印错误信息
     */
    public static void logError(String log) {
        ReactLogListener logListener = AppHolder.getInstance().getReactLogListener();
        if (logListener != null) {
            logListener.logError(log);
        }
    }
}
