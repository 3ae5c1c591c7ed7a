/*
 * Passes download events to at most one receiver: setReceiver stores it in a volatile field, post
 * calls whatever is set at that moment and drops events while none is, and Holder gives the shared
 * instance.
 */
package com.jd.sdk.filedownloader;

import com.jd.sdk.filedownloader.event.DownloadEvent;

/**
 * Carries DownloadEvents from the Downloader to the one receiver set (the bound service's binder).
 */
public final class EventFlow {

    public interface Receiver {
        void dispatchEvent(DownloadEvent event);
    }

    private volatile Receiver receiver;

    public static final class Holder {
        private static final EventFlow INSTANCE = new EventFlow();

        public static EventFlow getInstance() {
            return INSTANCE;
        }
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void post(DownloadEvent event) {
        // The field is read once into a local, so a concurrent setReceiver(null) between the check
        // and the call cannot lead to a call on null.
        Receiver r = receiver;
        if (r != null) {
            r.dispatchEvent(event);
        }
    }
}
