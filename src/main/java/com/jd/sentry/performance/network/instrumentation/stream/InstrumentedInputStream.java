/*
 * Wraps an InputStream, optionally buffered, and reports to its StreamListeners through a
 * StreamNotifier. Each successful read or skip passes its byte count, and reaching the end of data
 * or closing passes a completion. An IOException goes to the notifier, and the exception that
 * error returns is the one thrown. available is passed through without notice.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read; the end of the data (or close) completes the stream, a failed read ends it
 * with an error.
 */
public class InstrumentedInputStream extends InputStream {

    private final InputStream delegate;
    private final StreamNotifier notifier = new StreamNotifier();

    public InstrumentedInputStream(InputStream inputStream) {
        this(inputStream, false);
    }

    /**
     * @throws NullPointerException if inputStream is null
     */
    public InstrumentedInputStream(InputStream inputStream, boolean enableBuffering) {
        if (inputStream == null) {
            throw new NullPointerException("inputStream was null");
        }
        // With buffering, the counts are the bytes handed to the caller, not the bytes read from
        // the wrapped stream.
        this.delegate = enableBuffering ? new BufferedInputStream(inputStream) : inputStream;
    }

    public void addStreamListener(StreamListener listener) {
        notifier.add(listener);
    }

    @Override
    public int read() throws IOException {
        try {
            int b = delegate.read();
            // -1 marks the end of data and is not a byte, so it completes the stream instead of
            // adding to the count.
            if (b < 0) {
                notifier.complete();
            } else {
                notifier.count(1);
            }
            return b;
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        try {
            int n = delegate.read(buffer, offset, count);
            if (n < 0) {
                // A request for 0 bytes returns 0 and adds nothing; only -1 completes.
                notifier.complete();
            } else {
                notifier.count(n);
            }
            return n;
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            long n = delegate.skip(byteCount);
            // Skipped bytes count as consumed, e.g. skipping 100 adds 100, but a skip that reaches
            // the end doesn't complete the stream.
            notifier.count(n);
            return n;
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        try {
            delegate.close();
            // A completion follows a successful close even when the data wasn't read to its end,
            // so a stream closed early still finishes.
            notifier.complete();
        } catch (IOException e) {
            throw notifier.error(e);
        }
    }
}
