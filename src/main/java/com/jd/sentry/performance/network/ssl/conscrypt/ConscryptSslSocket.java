/*
 * Extends the platform Conscrypt SSL socket so that each socket times its TLS handshake and
 * returns monitored streams. Every constructor delegates to the superclass and records the host,
 * either as given or, for address-based sockets, through UrlHelper.parseHost. startHandshake
 * measures the handshake, stores the time in TimingCache under that host and sets the same host on
 * the socket's PackageTimer. getInputStream and getOutputStream wrap the superclass streams in
 * MonitoredInputStream and MonitoredOutputStream built on that one PackageTimer, so both
 * directions and the handshake share a single timer per socket. When wrapping fails, they fall
 * back to the raw superclass stream.
 */
package com.jd.sentry.performance.network.ssl.conscrypt;

import com.android.org.conscrypt.OpenSSLSocketImpl;
import com.android.org.conscrypt.SSLParametersImpl;
import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.performance.network.instrumentation.UrlHelper;
import com.jd.sentry.performance.network.stream.MonitoredInputStream;
import com.jd.sentry.performance.network.stream.MonitoredOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class ConscryptSslSocket extends
        OpenSSLSocketImpl {
    /**
     * Used only as the log tag in getOutputStream.
     */
    public static final String TAG = "a";

    /**
     * One timer per socket, shared by every stream wrapper this socket returns; startHandshake
     * later sets its host name.
     */
    private PackageTimer metrics = new PackageTimer();
    /**
     * Duration of the last successful handshake in milliseconds; it is 0 until startHandshake
     * completes.
     */
    private int handshakeTime;

    /**
     * Key for TimingCache and the timer's host name; it stays null for sockets built with the
     * parameters-only constructor, because that constructor never sets it.
     */
    private String host;

    // Delegate constructors
    protected ConscryptSslSocket(SSLParametersImpl sslParametersImpl) throws IOException {
        super(sslParametersImpl);
        this.handshakeTime = 0;
    }

    protected ConscryptSslSocket(String hostname,
            int port,
            SSLParametersImpl sslParametersImpl) throws IOException {
        super(hostname, port, sslParametersImpl);
        this.host = hostname;
    }

    protected ConscryptSslSocket(String hostname,
            int port,
            InetAddress clientAddress,
            int clientPort,
            SSLParametersImpl sslParametersImpl) throws IOException {
        super(hostname, port, clientAddress, clientPort, sslParametersImpl);
        this.host = hostname;
    }

    protected ConscryptSslSocket(InetAddress address,
            int port,
            SSLParametersImpl sslParametersImpl) throws IOException {
        super(address, port, sslParametersImpl);

        // Address-based constructors have no host string, so the host is derived from the
        // InetAddress through UrlHelper.parseHost.
        host = UrlHelper.parseHost(address);
    }

    protected ConscryptSslSocket(InetAddress address,
            int port,
            InetAddress clientAddress,
            int clientPort,
            SSLParametersImpl sslParametersImpl) throws IOException {
        super(address, port, clientAddress, clientPort, sslParametersImpl);

        host = UrlHelper.parseHost(address);
    }

    /**
     * Returns the superclass stream wrapped in a MonitoredInputStream tied to this socket's timer;
     * a null stream is passed through, and a stream that is already monitored is returned as it is
     * so it is not wrapped twice.
     */
    @Override
    public final InputStream getInputStream() throws IOException {
        // time is filled in only for logging and is not read anywhere else.
        long time = 0;
        long startTime4Tcp = System.currentTimeMillis();
        try {
            final InputStream sslInputStream = super.getInputStream();

            if (sslInputStream == null) {
                return null;
            }

            if (Log.LOGSWITCH) {
                time = System.currentTimeMillis();
                Log.d(" getInputStream time:" + time);
            }

            if (sslInputStream instanceof MonitoredInputStream) {
                return sslInputStream;
            }

            // Clears the recorded flag on the shared timer before wrapping; every call that
            // reaches this line does so again, even though earlier wrappers still use the same
            // timer.
            metrics.setRecorded(false);
            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImpl --> getInputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }

            return new MonitoredInputStream(metrics, sslInputStream);
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("getInputStream error:" + e.getMessage());
            }

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImpl --> getInputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }

            return super.getInputStream();
        }
    }

    /**
     * Mirrors getInputStream but leaves the recorded flag alone; only IOException triggers the
     * fallback, so a runtime exception from building MonitoredOutputStream reaches the caller.
     */
    @Override
    public final OutputStream getOutputStream() throws IOException {
        long time = 0;
        long startTime4Tcp = System.currentTimeMillis();
        try {
            final OutputStream sslOutputStream = super.getOutputStream();

            if (sslOutputStream == null) {

                long endTime4Tcp = System.currentTimeMillis();
                if (Log.LOGSWITCH) {
                    Log.d("ShooterNetWorkLog",
                            "CustomOpenSSLSocketImpl --> getOutputStream(), cost : "
                                    + (endTime4Tcp - startTime4Tcp) + " ,ms");
                }
                return null;
            }

            if (Log.LOGSWITCH) {
                time = System.currentTimeMillis();
                Log.d(TAG, " getOutputStream time:" + time);
            }

            if (sslOutputStream instanceof MonitoredOutputStream) {

                long endTime4Tcp = System.currentTimeMillis();
                if (Log.LOGSWITCH) {
                    Log.d("ShooterNetWorkLog",
                            "CustomOpenSSLSocketImpl --> getOutputStream(), cost : "
                                    + (endTime4Tcp - startTime4Tcp) + " ,ms");
                }

                return sslOutputStream;
            }

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImpl --> getOutputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }

            return new MonitoredOutputStream(metrics, sslOutputStream);
        } catch (IOException e) {
            if (Log.LOGSWITCH) {
                Log.e(TAG, "getOutputStream error:" + e.getMessage());
            }

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImpl --> getOutputStream(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }
            return super.getOutputStream();
        }
    }

    /**
     * Times only the superclass handshake: a start at 1000 ms and an end at 1250 ms store 250. The
     * int cast keeps the elapsed millis as an int. On failure the IOException is rethrown before
     * TimingCache or the timer are touched, so only successful handshakes are recorded.
     */
    @Override
    public final void startHandshake() throws IOException {
        long startTime4Tcp = System.currentTimeMillis();
        try {
            long startTime = 0l;
            startTime = System.currentTimeMillis();
            super.startHandshake();
            handshakeTime = (int) (System.currentTimeMillis() - startTime);
            if (Log.LOGSWITCH) {
                Log.d(" handshake time : " + handshakeTime);
            }
            TimingCache.saveHandshakeTime(host, handshakeTime);
            // Streams obtained before the handshake also see this host name, because they hold the
            // same PackageTimer instance.
            metrics.setHostName(host);

            long endTime4Tcp = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog",
                        "CustomOpenSSLSocketImpl --> startHandshake(), cost : "
                                + (endTime4Tcp - startTime4Tcp) + " ,ms");
            }
        } catch (IOException ioe) {
            throw ioe;
        }
    }

}
