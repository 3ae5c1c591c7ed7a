package com.jd.sentry.performance.network.instrumentation.stream;

/** The end of a counted stream: the bytes that passed, and the exception that ended it, if any. */
public class StreamEvent {

    private final long bytes;
    private final Exception exception;

    public StreamEvent(long bytes, Exception exception) {
        this.bytes = bytes;
        this.exception = exception;
    }

    public long getBytes() {
        return bytes;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "StreamEvent{bytes=" + bytes + ", exception=" + exception + '}';
    }
}
