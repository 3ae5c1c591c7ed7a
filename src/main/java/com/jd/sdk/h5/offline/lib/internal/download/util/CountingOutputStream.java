/*
 * Counts bytes written without storing them, keeping the total in an AtomicLong so that concurrent
 * writers add safely. add raises the count directly.
 */
package com.jd.sdk.h5.offline.lib.internal.download.util;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class CountingOutputStream extends OutputStream {

    private final AtomicLong count = new AtomicLong(0);


    public void add(long count) {
        this.count.addAndGet(count);
    }
    public long getCount() {
        return count.get();
    }

    @Override
    public void write(int oneByte) {
        count.addAndGet(1);
    }

    @Override
    public void write(byte[] buffer) {
        count.addAndGet(buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        // Adds the count argument and ignores offset. The parameter shadows the field, hence
        // this.count.
        this.count.addAndGet(count);
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    public void flush() {
        // do nothing
    }
}
