package com.weltetia.sdk.talos.inner;

/**
 * One item of the write queue.
 */
public class LogEntry {

    public enum Type {
        LOG
    }

    public Type type;

    public LogRecord record;
}
