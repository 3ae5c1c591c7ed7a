/*
 * Extends the platform PlainSocketImpl to time TCP connects and to hand out timed socket streams.
 * The host/InetAddress connect overloads measure only ports 80 and 443. They fill a DnsRecord and
 * cache it through TimingCache.saveTcpEntry when ActionDataReporter.filterReportUrl returns false
 * for the host. The SocketAddress overload measures every port and caches through
 * saveTcpHandshakeData. A successful connect stores the host name in the per-instance
 * PackageTimer. getInputStream and getOutputStream pass that same timer to the stream wrappers, so
 * reads and writes are tied to this connection.
 */
package com.jd.sentry.performance.network.socket;

import android.text.TextUtils;

import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.UrlHelper;
import com.jd.sentry.performance.network.monitor.DnsRecord;
import com.jd.sentry.performance.network.monitor.PackageTimer;
import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.performance.network.stream.MonitoredInputStream;
import com.jd.sentry.performance.network.stream.MonitoredOutputStream;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PlainSocketImpl;
import java.net.SocketAddress;
import java.net.SocketException;

public class MonitoredPlainSocketImpl extends PlainSocketImpl {

    //tcp 建连耗时
    private int connectTime;

    public final String TAG = MonitoredPlainSocketImpl.class.getSimpleName();
    public final String logTag = "CustomPlainSocketData";
    /**
     * One timer per impl, created in the constructor and shared by both wrapped streams. The
     * connect methods set its host name.
     */
    private PackageTimer metrics;

    public MonitoredPlainSocketImpl() {
        metrics = new PackageTimer();
    }

    @Override
    public final void connect(String host, int port) throws IOException {
        //系统时间
        long startTime = System.currentTimeMillis();
        // Other ports go straight to the platform connect with no record and no cost log. For
        // example, port 8080 calls super.connect and returns.
        if (port != 80 && port != 443) {
            if (Log.LOGSWITCH) {
                Log.d("connect(String host, int port) port:" + port + ", is not http/https");
            }
            super.connect(host, port);
            return;
        }
        DnsRecord myPostStop = new DnsRecord();
        boolean connected = false;
        try {
            long socketStartTime = System.currentTimeMillis();
            myPostStop.setHostName(host);
            // No lookup happens here, so the given host string serves as both the name and the
            // address.
            myPostStop.setHostAddress(host);
            myPostStop.setPort(port);
            super.connect(host, port);
            connected = true;
            connectTime = (int) (System.currentTimeMillis() - socketStartTime);
            if (Log.LOGSWITCH) {
                Log.d("connect host " + host + " port " + port + " and tcp connect time : " + connectTime);
            }
            myPostStop.setConnectTime(connectTime);
            // The null check guards the filter and cache against a null host argument.
            if (myPostStop.getHostName() != null && !ActionDataReporter.filterReportUrl(myPostStop.getHostName())) {
                TimingCache.saveTcpEntry(myPostStop);
            }

            //赋值地址
            metrics.setHostName(host);
        } catch (IOException e) {

            // The record only gets the error code -1 and the message here. The IOException is
            // rethrown unchanged after the cost is logged.
            myPostStop.setErrorCode(-1);
            String errorMsg = e.getMessage();
            myPostStop.setErrorMessage(errorMsg);

            //系统时间
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> connect(String host, int port), cost : "
                        + (endTime - startTime) + " ,ms");
            }
            throw e;
        } catch (Throwable e) {

            // For any other throwable, the record, without a connect time, is cached if its host
            // passes the filter. The throwable is rethrown unless the connect itself completed.
            if (myPostStop.getHostName() != null
                    && !ActionDataReporter.filterReportUrl(myPostStop.getHostName())) {
                TimingCache.saveTcpEntry(myPostStop);
            }
            // When connected is true, the throwable came from the logging, filtering or caching
            // after the connect. It is swallowed so that an open socket is not reported as a
            // failed connect.
            if (!connected) {
                throw e;
            }
        }
        long endTime = System.currentTimeMillis();
        if (Log.LOGSWITCH) {
            Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> connect(String host, int port), cost : "
                    + (endTime - startTime) + " ,ms");
        }
    }

    @Override
    public final void connect(InetAddress address, int port) throws IOException {
        long startTime = System.currentTimeMillis();
        if (port != 80 && port != 443) {
            if (Log.LOGSWITCH) {
                Log.d("connect(InetAddress ipAddr, int port) port:" + port + ", is not http/https");
            }
            super.connect(address, port);
            return;
        }
        DnsRecord myPostStop = new DnsRecord();
        boolean connected = false;
        try {
            long socketStartTime = System.currentTimeMillis();
            // Unlike the String overload, the name and the address are derived separately from the
            // InetAddress by UrlHelper.
            String hostName = UrlHelper.parseHost(address);
            String hostAddress = UrlHelper.getHostOnly(address);
            myPostStop.setHostName(hostName);
            myPostStop.setHostAddress(hostAddress);
            myPostStop.setPort(port);
           if (Log.LOGSWITCH) {
               Log.d(logTag, "HostName : " + hostName + ",HostAddress : " + hostAddress);
           }
            super.connect(address, port);
            connected = true;
            connectTime = (int) (System.currentTimeMillis() - socketStartTime);
            myPostStop.setConnectTime(connectTime);
            if (myPostStop.getHostName() != null && !ActionDataReporter.filterReportUrl(myPostStop.getHostName())) {
                TimingCache.saveTcpEntry(myPostStop);
            }
            metrics.setHostName(hostName);
        } catch (IOException e) {

            myPostStop.setErrorCode(-1);
            String errorMsg = e.getMessage();
            myPostStop.setErrorMessage(errorMsg);

            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> connect(InetAddress ipAddr, int port), cost : "
                        + (endTime - startTime) + " ,ms");
            }
            throw e;
        } catch (Throwable e) {
            if (myPostStop.getHostName() != null
                    && !ActionDataReporter.filterReportUrl(myPostStop.getHostName())) {
                TimingCache.saveTcpEntry(myPostStop);
            }
            if (!connected) {
                throw e;
            }
        }
        long endTime = System.currentTimeMillis();
        if (Log.LOGSWITCH) {
            Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> connect(InetAddress ipAddr, int port), cost : "
                    + (endTime - startTime) + " ,ms");
        }
    }

    @Override
    public final void connect(SocketAddress addr, int timeout) throws IOException {
        // This overload has no port filter and builds no DnsRecord; only IOException is caught and
        // rethrown, so other throwables pass up unlogged.
        long startTime = System.currentTimeMillis();
        String hostName = "";
        String hostAddress = "";
        try {
            // For any other SocketAddress type, both strings stay empty. The connect still runs,
            // but the isEmpty check below skips caching.
            if (addr instanceof InetSocketAddress) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) addr;
                hostName = UrlHelper.parseHost(inetSocketAddress);
                hostAddress = UrlHelper.getHostOnly(inetSocketAddress);
                if (Log.LOGSWITCH) {
                    Log.d(logTag, "HostName : " + hostName + ",HostAddress : " + hostAddress);
                }
            }
            long socketStartTime = System.currentTimeMillis();
            super.connect(addr, timeout);
            connectTime = (int) (System.currentTimeMillis() - socketStartTime);
            if (!TextUtils.isEmpty(hostName) && !ActionDataReporter.filterReportUrl(hostName)) {
                // port is the field inherited from SocketImpl, read after super.connect has run.
                TimingCache.saveTcpHandshakeData(hostAddress, hostName, connectTime, port);
            }
            metrics.setHostName(hostName);
        } catch (IOException e) {
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> connect(SocketAddress addr, int timeout), cost : "
                        + (endTime - startTime) + " ,ms");
            }
            throw e;
        }

        long endTime = System.currentTimeMillis();
        if (Log.LOGSWITCH) {
            Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> connect(SocketAddress addr, int timeout), cost : "
                    + (endTime - startTime) + " ,ms");
        }
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            InputStream inputStream = super.getInputStream();
            // A null platform stream is passed through as null, not wrapped.
            if (inputStream == null) {
                return null;
            }
            if (Log.LOGSWITCH) {
                Log.d("CustomPlainSocketImpl getInputStream time:" + System.currentTimeMillis());
            }
            // A stream that is already monitored is returned as is, so it is never wrapped twice.
            if (inputStream instanceof MonitoredInputStream) {
                return inputStream;
            } else {
                // Clears the timer's recorded flag each time a fresh wrapper is built for this
                // socket.
                metrics.setRecorded(false);
                long endTime = System.currentTimeMillis();
                if (Log.LOGSWITCH) {
                    Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> getInputStream(), cost : "
                            + (endTime - startTime) + " ,ms");
                }
                return new MonitoredInputStream(metrics, inputStream);
            }
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.d(TAG, "getInputStream error:" + e.getMessage());
            }
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> getInputStream(), cost : "
                        + (endTime - startTime) + " ,ms");
            }
            // On any exception, including one from building the wrapper, the caller gets a fresh,
            // unwrapped platform stream. This second call may throw in turn.
            return super.getInputStream();
        }
    }

    /**
     * Plain pass-through; final so subclasses cannot change option handling.
     */
    @Override
    public final Object getOption(int optID) throws SocketException {
        return super.getOption(optID);
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        long startTime = System.currentTimeMillis();
        try {
            OutputStream outputStream = super.getOutputStream();
            if (outputStream == null) {
                return null;
            }
            if (Log.LOGSWITCH) {
                Log.d(TAG, "customplainSocketImpl getOutputStream time:" + System.currentTimeMillis());
            }
            // As with input, an already monitored stream is not wrapped again. No recorded flag is
            // reset on the output side.
            if (outputStream instanceof MonitoredOutputStream) {
                return outputStream;
            } else {
                long endTime = System.currentTimeMillis();
                if (Log.LOGSWITCH) {
                    Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> getOutputStream(), cost : "
                            + (endTime - startTime) + " ,ms");
                }
                return new MonitoredOutputStream(metrics, outputStream);
            }
        } catch (IOException e) {
            if (Log.LOGSWITCH) {
                Log.d(TAG, "getOutputStream error:" + e.getMessage());
            }
            long endTime = System.currentTimeMillis();
            if (Log.LOGSWITCH) {
                Log.d("ShooterNetWorkLog", "CustomPlainSocketImpl --> getOutputStream(), cost : "
                        + (endTime - startTime) + " ,ms");
            }
            // Only IOException leads to this unwrapped fallback. Other exceptions propagate.
            return super.getOutputStream();
        }
    }

    @Override
    public final void setOption(int optID, Object val) throws SocketException {
        super.setOption(optID, val);
    }
}
