/*
 * Replaces the process-wide default SSLSocketFactory of HttpsURLConnection with one that builds
 * the monitoring Harmony sockets. install wraps the current default factory, probes it by creating
 * a plain socket and a layered one, and only then swaps it in. The constructor pulls
 * SSLParametersImpl out of the wrapped factory by reflection, or loads the platform default, and
 * each createSocket call passes a clone of those parameters to a new HarmonySslSocket or
 * HarmonySslSocketWrapper. Cipher suite queries go to the wrapped factory.
 */
package com.jd.sentry.performance.network.ssl.harmony;

import android.annotation.TargetApi;
import android.os.Build;

import com.jd.sentry.performance.network.dns.ReflectionUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.harmony.xnet.provider.jsse.SSLParametersImpl;

public class ParamSslSocketFactory extends SSLSocketFactory {

    /**
     * Set only after a successful install, so later calls return true without building another
     * factory.
     */
    private static boolean installed = false;
    /**
     * The factory that was the default before install replaced it.
     */
    private static SSLSocketFactory defaultFactory = null;
    /**
     * Last parameters found by any instance's extractParams; cloneParams falls back to this shared
     * object when cloning fails.
     */
    private static SSLParametersImpl defaultParams;

    private SSLSocketFactory delegate;
    private SSLParametersImpl params;

    public ParamSslSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
        params = extractParams(delegate);
    }

    /**
     * Looks for a field of type SSLParametersImpl on the factory's class and reads its value; if
     * that throws or yields null, the platform default is loaded instead. The result also
     * overwrites the static defaultParams, so the most recently constructed factory sets the
     * fallback for all instances.
     */
    private static SSLParametersImpl extractParams(SSLSocketFactory factory) {
        SSLParametersImpl params = null;

        try {
            Field field = ReflectionUtils.findFieldByTypeSafe(factory.getClass(),
                    SSLParametersImpl.class, false);
            params = (SSLParametersImpl) ReflectionUtils.getFieldValueQuietly(field, factory);
        } catch (Throwable e) {
            // fall back to the platform default parameters below
        }

        if (params == null) {
            params = loadDefaultParams();
        }
        defaultParams = params;

        return params;
    }

    /**
     * Calls the non-public clone reflectively so each socket gets its own parameter object; if
     * clone is missing or throws, the shared defaultParams instance is returned without copying.
     */
    private static SSLParametersImpl cloneParams(SSLParametersImpl params) {
        SSLParametersImpl copy = null;

        try {
            Method cloneMethod = SSLParametersImpl.class.getDeclaredMethod("clone");
            cloneMethod.setAccessible(true);
            copy = (SSLParametersImpl) cloneMethod.invoke(params);
        } catch (Throwable e) {
            copy = defaultParams;
        }

        return copy;
    }

    public static boolean install() {
        boolean isInstalled = installed;

        if (isInstalled) {
            return isInstalled;
        }

        SSLSocketFactory originalFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            SSLSocketFactory factory = new ParamSslSocketFactory(originalFactory);
            Socket s = null;
            Socket layered = null;
            // The probe creates an unconnected socket and a layered wrapper over it. A
            // SocketException is tolerated, but any other failure, such as a reflective or linkage
            // error, skips the swap and makes install return false.
            try {
                s = factory.createSocket();
                layered = factory.createSocket(s, "localhost", 6895, true);
            } catch (SocketException e) {
            } finally {
                closeQuietly(layered);
                closeQuietly(s);
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            defaultFactory = originalFactory;
            installed = true;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            return false;
        }

        return true;
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static SSLParametersImpl loadDefaultParams() {
        // getDefault is not public, so it is looked up reflectively
        SSLParametersImpl params = null;
        try {
            Method getDefaultMethod = SSLParametersImpl.class.getDeclaredMethod("getDefault");
            getDefaultMethod.setAccessible(true);
            // Invoked without a receiver, as a static method; any failure leaves the result null.
            params = (SSLParametersImpl) getDefaultMethod.invoke(null);
        } catch (Throwable e) {
        }
        return params;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Each socket gets its own copy of the parameters through cloneParams.
        return new HarmonySslSocket(cloneParams(params));
    }

    @Override
    public final Socket createSocket(String hostname,
            int port) throws IOException {
        return new HarmonySslSocket(hostname, port, cloneParams(params));
    }

    @Override
    public final Socket createSocket(String hostname,
            int port,
            InetAddress clientAddress,
            int clientPort) throws IOException {
        return new HarmonySslSocket(hostname, port, clientAddress, clientPort, cloneParams(params));
    }

    @Override
    public final Socket createSocket(InetAddress address,
            int port) throws IOException {
        return new HarmonySslSocket(address, port, cloneParams(params));
    }

    @Override
    public final Socket createSocket(InetAddress address,
            int port,
            InetAddress clientAddress,
            int clientPort) throws IOException {
        return new HarmonySslSocket(address, port, clientAddress, clientPort, cloneParams(params));
    }

    @Override
    public final Socket createSocket(Socket socket,
            String hostname,
            int port,
            boolean shouldAutoClose) throws IOException {
        // Layering over an existing socket yields the wrapper type, which receives the host and
        // port as given.
        return new HarmonySslSocketWrapper(socket, hostname, port, shouldAutoClose,
                cloneParams(params));
    }

    /**
     * Cipher suite lists come from the wrapped factory, not from params.
     */
    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
