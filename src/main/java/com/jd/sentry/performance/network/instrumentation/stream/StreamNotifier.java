/*
 * Sums the bytes a stream reports and tells each listener once, on the first of complete or error;
 * after that the ended flag turns later calls into no-ops.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

import java.util.concurrent.CopyOnWriteArrayList;

/** Counts a stream's bytes and tells its listeners once, at its end or its first error. */
class StreamNotifier {

    private final CopyOnWriteArrayList<StreamListener> listeners = new CopyOnWriteArrayList<StreamListener>();
    private long bytes;
    private boolean ended;

    void add(StreamListener listener) {
        listeners.add(listener);
    }

    void count(long n) {
        // Zero and negative counts, such as a read's -1 at end of stream, are skipped.
        if (n > 0) {
            bytes += n;
        }
    }

    void complete() {
        if (!ended) {
            ended = true;
            for (StreamListener listener : listeners) {
                listener.streamComplete(new StreamEvent(bytes, null));
            }
        }
    }

    <E extends Exception> E error(E e) {
        if (!ended) {
            ended = true;
            for (StreamListener listener : listeners) {
                listener.streamError(new StreamEvent(bytes, e));
            }
        }
        // Returned so a caller can write throw error(e).
        return e;
    }
}
