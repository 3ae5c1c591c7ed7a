/*
 * Harmony-provider counterpart of the Conscrypt wrapper: it layers TLS over an existing Socket,
 * adds each handshake's time to a running total saved to TimingCache under the host given at
 * construction, and returns streams wrapped around a single PackageTimer per wrapper. It logs no
 * per-call cost figures but otherwise follows the same rules for null, already monitored and
 * failing streams. ParamSslSocketFactory creates instances when it layers over an existing socket.
 */
package com.jd.sentry.performance.network.ssl.harmony;

import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.performance.network.stream.MonitoredInputStream;
import com.jd.sentry.performance.network.stream.MonitoredOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImplWrapper;
import org.apache.harmony.xnet.provider.jsse.SSLParametersImpl;

public class HarmonySslSocketWrapper extends
        OpenSSLSocketImplWrapper {
    public static final String TAG = "b";

    /**
     * Shared by every stream wrapper this object returns; startHandshake sets its host name.
     */
    private PackageTimer metrics;
    /**
     * Accumulates across handshakes on this wrapper: 90 ms followed by 60 ms saves 150 on the
     * second call.
     */
    private int handshakeTime = 0;

    private String host;

    protected HarmonySslSocketWrapper(Socket socket, String host, int port,
            boolean useClientMode,
            SSLParametersImpl sslParametersImpl) throws IOException {
        super(socket, host, port, useClientMode, sslParametersImpl);
        metrics = new PackageTimer();
        this.host = host;
    }


    @Override
    public final void close() throws IOException {
        super.close();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        long time = 0;

        try {
            final InputStream sslInputStream = super.getInputStream();

            if (sslInputStream == null) {
                return null;
            }

            if (Log.LOGSWITCH) {
                time = System.currentTimeMillis();
                Log.d("getInputStream time:" + time);
            }

            if (sslInputStream instanceof MonitoredInputStream) {
                return sslInputStream;
            }

            // Clears the recorded flag on the shared timer before each new input wrapper is built.
            metrics.setRecorded(false);

            return new MonitoredInputStream(metrics, sslInputStream);
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("getInputStream error:" + e.getMessage());
            }
            return super.getInputStream();
        }
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        long time = 0;
        try {
            final OutputStream sslOutputStream = super.getOutputStream();
            if (sslOutputStream == null) {
                return null;
            }
            if (Log.LOGSWITCH) {
                time = System.currentTimeMillis();
                Log.d(TAG, " getOutputStream time:" + time);
            }

            if (sslOutputStream instanceof MonitoredOutputStream) {
                return sslOutputStream;
            }

            return new MonitoredOutputStream(metrics, sslOutputStream);
        } catch (IOException e) {
            if (Log.LOGSWITCH) {
                Log.e(TAG, "getOutputStream error:" + e.getMessage());
            }
            return super.getOutputStream();
        }
    }

    @Override
    public final void startHandshake() throws IOException {
        try {
            long startTime = 0l;
            startTime = System.currentTimeMillis();
            super.startHandshake();
            // The compound assignment narrows the long sum back to int; the catch below rethrows,
            // so failed handshakes change neither the total nor TimingCache.
            handshakeTime += System.currentTimeMillis() - startTime;
            if (Log.LOGSWITCH) {
                Log.d("===> handshake time : " + handshakeTime);
            }
            TimingCache.saveHandshakeTime(host, handshakeTime);
            metrics.setHostName(host);
        } catch (IOException ioe) {
            throw ioe;
        }
    }

}
