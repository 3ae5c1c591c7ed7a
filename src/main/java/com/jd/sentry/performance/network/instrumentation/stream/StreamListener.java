/*
 * Callbacks for the end of a counted stream, each getting its StreamEvent.
 */
package com.jd.sentry.performance.network.instrumentation.stream;

public interface StreamListener {

    void streamComplete(StreamEvent streamEvent);

    void streamError(StreamEvent streamEvent);
}
