package com.weltetia.common.jdreactFramework.log;

/**
 * Receiver for the static ReactLog calls; type and code are passed through unchanged.
 */
public interface ReactLogListener {
    /**
     * 打印详细信息
     *
     * @param code error code
     * @param log  message
     */
    void logDetail(int type, int code, String log);

    /**
     * 打印信息
     */
    void logMessage(int type, String log);

    /**
     * 打印普通信息
     */
    void logInfo(String log);

    /**
     * 打印错误信息
     */
    void logError(String log);
}
