/*
 * Conscrypt wrapper that layers TLS over an already connected Socket and instruments it the same
 * way as the plain socket. One PackageTimer per wrapper is created in the constructor and feeds
 * every MonitoredInputStream and MonitoredOutputStream it returns. startHandshake adds the elapsed
 * handshake time to a running total, saves the total to TimingCache under the host given at
 * construction, and sets that host on the timer. The stream getters pass null through, return
 * streams that are already monitored unchanged, and fall back to the raw superclass stream on
 * failure.
 */
package com.jd.sentry.performance.network.ssl.conscrypt;

import com.android.org.conscrypt.OpenSSLSocketImplWrapper;
import com.android.org.conscrypt.SSLParametersImpl;
import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.performance.network.stream.MonitoredInputStream;
import com.jd.sentry.performance.network.stream.MonitoredOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ConscryptSslSocketWrapper extends OpenSSLSocketImplWrapper {
    public static final String TAG = "b";
    /**
     * Created once per wrapper in the constructor and shared by all the streams it returns and by
     * startHandshake.
     */
    private PackageTimer metrics;
    /**
     * Running total in milliseconds: each successful startHandshake adds its duration, so after
     * handshakes of 120 ms and 80 ms the value saved to TimingCache is 200; the compound
     * assignment narrows the long sum back to int.
     */
    private int handshakeTime = 0;
    private String host;

    protected ConscryptSslSocketWrapper(Socket socket, String host, int port, boolean useClientMode,
            SSLParametersImpl sslParametersImpl) throws IOException {
        super(socket, host, port, useClientMode, sslParametersImpl);
        metrics = new PackageTimer();
        this.host = host;
    }

    /**
     * Only forwards to the superclass; being final, it cannot be overridden further.
     */
    @Override
    public final void close() throws IOException {
        super.close();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        long time = 0;
        long startTime4Tcp = System.currentTimeMillis();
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

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }

            return new MonitoredInputStream(metrics, sslInputStream);
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("error:" + e.getMessage());
            }

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }

            return super.getInputStream();
        }
    }

    /**
     * Unlike getInputStream, it leaves the recorded flag alone and catches only IOException; in
     * that case the error is logged even when LOGSWITCH is off.
     */
    @Override
    public final OutputStream getOutputStream() throws IOException {
        long time = 0;
        long startTime4Tcp = System.currentTimeMillis();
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

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }
            return new MonitoredOutputStream(metrics, sslOutputStream);
        } catch (IOException e) {
            Log.e(TAG, "getOutputStream error:" + e.getMessage());
            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImplWrapper --> getInputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }
            return super.getOutputStream();
        }
    }

    @Override
    public final void startHandshake() throws IOException {
        long startTime4Tcp = System.currentTimeMillis();
        try {
            long startTime = 0l;
            startTime = System.currentTimeMillis();
            super.startHandshake();
            // Only the superclass handshake call is inside the measured span; the setup and the
            // logging around it are not counted.
            handshakeTime += System.currentTimeMillis() - startTime;
            if (Log.LOGSWITCH) {
                Log.d("===> handshake time : " + handshakeTime);
            }
            TimingCache.saveHandshakeTime(host, handshakeTime);
            metrics.setHostName(host);

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImplWrapper --> startHandshake(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }
        } catch (IOException ioe) {
            // Rethrown unchanged, so a failed handshake adds nothing to the total and writes
            // nothing to TimingCache.
            throw ioe;
        }
    }

}
