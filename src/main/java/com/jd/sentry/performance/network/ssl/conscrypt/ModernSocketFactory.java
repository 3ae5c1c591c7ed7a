/*
 * Measures TLS handshake time for HttpsURLConnection by replacing its default SSL socket factory
 * with a wrapper around it. install() swaps the wrapper in once per process. Each createSocket
 * overload that knows the peer host delegates and passes the result to timed(), which adds a
 * handshake listener; the listener saves the time since socket creation under that host in
 * TimingCache. Every other call goes straight to the wrapped factory.
 */
package com.jd.sentry.performance.network.ssl.conscrypt;

import com.jd.sentry.performance.network.monitor.TimingCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The default HTTPS socket factory, wrapped: each TLS socket it makes saves its handshake time by
 * host in TimingCache. Built on the public SSLSocket API, as the Conscrypt socket classes it would
 * make cannot be subclassed outside the platform (README).
 */
public class ModernSocketFactory extends SSLSocketFactory {

    /**
     * Read and written only inside the synchronized install(), so concurrent callers cannot wrap
     * the factory twice, which would time each handshake twice.
     */
    private static boolean installed = false;
    private final SSLSocketFactory delegate;

    public ModernSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /** Makes this the default factory of HttpsURLConnection, once. */
    public static synchronized boolean install() {
        if (!installed) {
            HttpsURLConnection.setDefaultSSLSocketFactory(new ModernSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
            installed = true;
        }
        // Returns true whether the factory was installed now or earlier.
        return true;
    }

    private static Socket timed(Socket socket, final String host) {
        // Sockets that are not SSLSocket, or that have no host to key the time under, pass through
        // untimed.
        if (socket instanceof SSLSocket && host != null) {
            // The clock starts when the socket is created, so the saved time also covers any wait
            // before the handshake begins.
            final long created = System.currentTimeMillis();
            ((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    TimingCache.saveHandshakeTime(host, (int) (System.currentTimeMillis() - created));
                }
            });
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket has no host yet, so it is returned untimed.
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return timed(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return timed(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return timed(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        // The key is the InetAddress host name, which can mean a reverse lookup when the address
        // was built from an IP alone.
        return timed(delegate.createSocket(address, port), address.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return timed(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
