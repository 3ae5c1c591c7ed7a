/*
 * Wraps an InputStream so that each read call reports the current time to a PackageTimer through
 * onPackageRead. All other methods forward unchanged and report nothing. MonitoredPlainSocketImpl
 * builds one around a socket's input stream, passing the timer shared with that socket's output
 * stream.
 */
package com.jd.sentry.performance.network.stream;

import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream and reports the time of every read to a PackageTimer.
 */
public class MonitoredInputStream extends InputStream {
    public static final String TAG = "b";


    /**
     * Never null, because the constructor rejects null. monitor is not checked and must be
     * non-null before the first read.
     */
    private InputStream delegate;
    private PackageTimer monitor;

    /**
     * 构建MonitoredInputStream
     * @param monitor      单条数据监听
     * @param inputStream  需要封装的inputStream
     * @throws NullPointerException if inputStream is null.
     */
    public MonitoredInputStream(PackageTimer monitor, InputStream inputStream) {
        if (inputStream == null) {
            throw new NullPointerException("inputStream delegate or monitorStreamReadWrite was null");
        }
        this.delegate = inputStream;
        this.monitor = monitor;
    }

    @Override
    public int available() throws java.io.IOException {
        return delegate.available();
    }

    @Override
    public void close() throws java.io.IOException {
        delegate.close();
    }

    @Override
    public void mark(int readLimit) {
        delegate.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read() throws IOException {
        // The time is taken after the delegate returns, so a blocking read is stamped at
        // completion. A result of -1 at end of stream is still reported, while a read that throws
        // reports nothing.
        int result = delegate.read();
        monitor.onPackageRead(System.currentTimeMillis());

        if (Log.LOGSWITCH) {
            Log.d("read() time:" + System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Goes straight to the delegate rather than through read(), so reading a 3-byte array
        // reports once, not three times.
        int result = delegate.read(buffer);
        monitor.onPackageRead(System.currentTimeMillis());

        if (Log.LOGSWITCH) {
            Log.d(TAG, "read(byte[] buffer) time:" + System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int result = delegate.read(buffer, offset, count);
        monitor.onPackageRead(System.currentTimeMillis());
        if (Log.LOGSWITCH) {
            Log.d(TAG, "read(byte[] buffer) time:" + System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are not reported to the timer.
        return delegate.skip(byteCount);
    }
}
