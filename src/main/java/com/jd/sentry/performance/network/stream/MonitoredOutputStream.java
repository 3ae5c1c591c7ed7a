/*
 * Wraps an OutputStream so that each write call reports the current time to a PackageTimer through
 * markWrite. flush and close forward untimed. MonitoredPlainSocketImpl gives it the same timer as
 * the socket's input wrapper, so one timer sees both directions of a connection.
 */
package com.jd.sentry.performance.network.stream;

import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an OutputStream and reports the time of every write to a PackageTimer.
 */
public class MonitoredOutputStream extends OutputStream {

    public static final String TAG = "a";

    /**
     * Never null, because the constructor rejects null. monitor is not checked and must be
     * non-null before the first write.
     */
    private OutputStream delegate;
    private PackageTimer monitor;

    /**
     *
     * @param monitor      单条数据监听
     * @param outputStream 需要封装的outputStream
     * @throws NullPointerException if outputStream is null.
     */
    public MonitoredOutputStream(PackageTimer monitor, OutputStream outputStream) {
        if (outputStream == null) {
            throw new NullPointerException("outputStream delegate or monitorStreamReadWrite was null");
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, "init time:" + System.currentTimeMillis());
        }
        this.delegate = outputStream;
        this.monitor = monitor;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        delegate.write(oneByte);
        // Marked only after the delegate write returns, so a write that throws leaves no mark.
        monitor.markWrite(System.currentTimeMillis());

        if (Log.LOGSWITCH) {
            Log.d(TAG, "write(int oneByte) time:" + System.currentTimeMillis());
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // Forwarded as one call, so a 3-byte array yields one markWrite rather than three from
        // write(int).
        delegate.write(buffer);
        monitor.markWrite(System.currentTimeMillis());

        if (Log.LOGSWITCH) {
            Log.d(TAG, "write(byte[] buffer) time:" + System.currentTimeMillis());
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        delegate.write(buffer, offset, count);
        // Same timing as the other writes, whatever offset and count are.
        monitor.markWrite(System.currentTimeMillis());

        if (Log.LOGSWITCH) {
            Log.d(TAG, "write(byte[] buffer, int offset, int count) time:" + System.currentTimeMillis());

        }

    }
}
