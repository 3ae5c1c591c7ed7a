/*
 * Logging contract: printers are added, then each level method formats its arguments under a
 * message or tag, and json handles structured content.
 */
package com.weltetia.sdk.log.printer;

public interface Logger2 {

    void addPrinter(Printer printer);

    void json(String tag, String content);

    void debug(String message, Object... args);

    void error(Throwable throwable, String message, Object... args);

    void warn(String message, Object... args);

    void info(String message, Object... args);

    void verbose(String message, Object... args);
}
