/*
 * Wraps an OutputStream and tells its StreamListeners, through a StreamNotifier, the byte count of
 * each successful write, and sends a completion on close. An IOException from write, flush or
 * close goes to the notifier, and the exception that error returns is thrown. Unlike the input
 * side, there is no end of data here, so only close completes.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

import java.io.IOException;
import java.io.OutputStream;

/** Counts the bytes written; close completes the stream, a failed write ends it with an error. */
public class InstrumentedOutputStream extends OutputStream {

    private final OutputStream delegate;
    private final StreamNotifier notifier = new StreamNotifier();

    public InstrumentedOutputStream(OutputStream outputStream) {
        if (outputStream == null) {
            throw new NullPointerException("outputStream was null");
        }
        this.delegate = outputStream;
    }

    public void addStreamListener(StreamListener listener) {
        notifier.add(listener);
    }

    @Override
    public void write(int oneByte) throws IOException {
        try {
            delegate.write(oneByte);
            // Counted only after the delegate accepted the byte, so a failed write adds nothing.
            notifier.count(1);
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        try {
            delegate.write(buffer, offset, count);
            // Adds the requested count, e.g. write(buf, 10, 50) adds 50, since OutputStream's bulk
            // write returns normally only after it writes all of them.
            notifier.count(count);
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            // flush passes no count and no completion; only its failure reaches the notifier.
            delegate.flush();
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            delegate.close();
            notifier.complete();
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }
}
