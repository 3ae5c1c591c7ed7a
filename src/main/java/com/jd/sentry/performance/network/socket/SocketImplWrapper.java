/*
 * Sits between java.net.Socket and the platform's socket implementation so that traffic can be
 * measured. Each SocketImpl operation is forwarded through call(), which invokes the delegate's
 * protected method by reflection and then copies its descriptor, address and ports into this
 * object. connect() times the delegate's connect and stores the TCP handshake per host in
 * TimingCache unless the host is filtered out; the host name also goes to the PackageTimer. Both
 * streams are wrapped to report to that same timer, so the host and the stream data of one socket
 * meet in one PackageTimer.
 */
package com.jd.sentry.performance.network.socket;

import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.UrlHelper;
import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.performance.network.stream.MonitoredInputStream;
import com.jd.sentry.performance.network.stream.MonitoredOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * Wraps the platform's SocketImpl: every call goes to it (its methods are protected, so by
 * reflection), the connect time of each host goes to TimingCache and the streams report to one
 * PackageTimer.
 */
public class SocketImplWrapper extends SocketImpl {

    /**
     * Holds the real implementation; all socket state lives there and is mirrored into this
     * object's inherited fields after each call.
     */
    private final SocketImpl delegate;
    /**
     * One timer per socket, shared by connect and both monitored streams.
     */
    private final PackageTimer metrics = new PackageTimer();

    public SocketImplWrapper(SocketImpl delegate) {
        this.delegate = delegate;
    }

    private Object call(String name, Class<?>[] types, Object... args) throws IOException {
        try {
            // Looking the method up on SocketImpl itself finds the abstract declaration whatever
            // the delegate's class is; invoke then dispatches to the delegate's override.
            Method method = SocketImpl.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            Object result = method.invoke(delegate, args);
            // Socket reads fd, address, port and localport through this wrapper, so they are
            // copied from the delegate after every call; without this, getPort() after connect
            // would return the wrapper's own 0.
            for (String field : new String[]{"fd", "address", "port", "localport"}) {
                Field f = SocketImpl.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(this, f.get(delegate));
            }
            return result;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof IOException ? (IOException) cause : new IOException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected void create(boolean stream) throws IOException {
        call("create", new Class<?>[]{boolean.class}, stream);
    }

    @Override
    protected void connect(String host, int port) throws IOException {
        // Both older overloads funnel into the SocketAddress form with timeout 0, so timing
        // happens in one place.
        connect(new InetSocketAddress(host, port), 0);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException {
        connect(new InetSocketAddress(address, port), 0);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException {
        // Timing starts before the delegated connect and ends after it returns; a failed connect
        // throws out of call and records nothing.
        long start = System.currentTimeMillis();
        call("connect", new Class<?>[]{SocketAddress.class, int.class}, address, timeout);
        if (address instanceof InetSocketAddress) {
            InetSocketAddress inet = (InetSocketAddress) address;
            String hostName = UrlHelper.parseHost(inet);
            // Empty host names and hosts the reporter filters out are not saved, but the host name
            // is still given to the timer below.
            if (!hostName.isEmpty() && !ActionDataReporter.filterReportUrl(hostName)) {
                TimingCache.saveTcpHandshakeData(UrlHelper.getHostOnly(inet), hostName,
                        (int) (System.currentTimeMillis() - start), inet.getPort());
            }
            metrics.setHostName(hostName);
        }
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException {
        call("bind", new Class<?>[]{InetAddress.class, int.class}, host, port);
    }

    @Override
    protected void listen(int backlog) throws IOException {
        call("listen", new Class<?>[]{int.class}, backlog);
    }

    @Override
    protected void accept(SocketImpl s) throws IOException {
        call("accept", new Class<?>[]{SocketImpl.class}, s);
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        // The timer's recorded flag is cleared each time an input stream is requested, before the
        // new monitored stream starts using the timer.
        metrics.setRecorded(false);
        return new MonitoredInputStream(metrics, (InputStream) call("getInputStream", new Class<?>[0]));
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return new MonitoredOutputStream(metrics, (OutputStream) call("getOutputStream", new Class<?>[0]));
    }

    @Override
    protected int available() throws IOException {
        // The reflective call returns a boxed Integer, which is unboxed here.
        return (Integer) call("available", new Class<?>[0]);
    }

    @Override
    protected void close() throws IOException {
        call("close", new Class<?>[0]);
    }

    @Override
    protected void sendUrgentData(int data) throws IOException {
        call("sendUrgentData", new Class<?>[]{int.class}, data);
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException {
        // setOption and getOption are public, so they go straight to the delegate with no
        // reflection and no field copy.
        delegate.setOption(optID, value);
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        return delegate.getOption(optID);
    }
}
