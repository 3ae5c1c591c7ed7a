/*
 * Output target: isLoggable filters a priority and tag before println writes.
 */
package com.weltetia.sdk.log.printer;

public interface Printer {

    void println(int priority, String tag, String msg, Throwable tr);
    boolean isLoggable(int priority, String tag);
}
