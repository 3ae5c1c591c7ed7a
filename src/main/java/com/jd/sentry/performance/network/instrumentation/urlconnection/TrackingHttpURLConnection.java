/*
 * Wraps a plain HttpURLConnection, forwarding every call to the delegate while one NetworkMetrics
 * record per connection is filled in through TransactionStateUpdater. Header, status and method
 * calls update that record as they pass. getInputStream and getOutputStream wrap the delegate's
 * streams with listeners that store the received and sent byte counts when each stream ends, and
 * the end of the input stream reports the record. IOExceptions from the delegate are reported
 * against the record and then rethrown unchanged, and disconnect reports a record that is still
 * incomplete.
 */
package com.jd.sentry.performance.network.instrumentation.urlconnection;

import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.dns.DnsLookupTool;
import com.jd.sentry.performance.network.instrumentation.NetworkInstrumentation;
import com.jd.sentry.performance.network.instrumentation.NetworkMetrics;
import com.jd.sentry.performance.network.instrumentation.stream.InstrumentedInputStream;
import com.jd.sentry.performance.network.instrumentation.stream.InstrumentedOutputStream;
import com.jd.sentry.performance.network.instrumentation.stream.StreamEvent;
import com.jd.sentry.performance.network.instrumentation.stream.StreamListener;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection wrapper for plain HTTP, the twin of TrackingHttpsURLConnection: it keeps the
 * same transaction metrics.
 */
public class TrackingHttpURLConnection extends HttpURLConnection {
    private static final String LOG_TAG = "TrackingHttp";
    /**
     * Every override reads and writes this connection, not the state the superclass constructor
     * set up, so settings, headers and streams all live on the delegate.
     */
    public HttpURLConnection delegate;
    /**
     * The one record for this connection, built by getTransactionState and shared by every report
     * and stream listener below.
     */
    private NetworkMetrics transactionState;
    private TransactionStateUpdater stateUpdater;
    /**
     * Replaced on each getOutputStream call; getOutputStreamWrapper hands back the latest one, or
     * null before the first call.
     */
    InstrumentedOutputStream outputStream;
    /**
     * Cached so repeated getErrorStream calls return the same counting stream.
     */
    InstrumentedInputStream errorStream;

    public TrackingHttpURLConnection(HttpURLConnection internal) {
        super(internal.getURL());
        delegate = internal;
        this.stateUpdater = new TransactionStateUpdater();
        // Builds the record up front, so disconnect, which reports only a non-null record, finds
        // one even if no other method was called.
        getTransactionState();

        if(internal!=null) {
            // Only the host name, without port or path, goes to DnsLookupTool.
            DnsLookupTool.resolveHost(internal.getURL().getHost());
        }
    }

    /**
     * Builds the record on first use: initTransactionState fills it from the delegate and the
     * library type is set to URLConnection; every later call returns that same object.
     */
    private NetworkMetrics getTransactionState() {
        if (transactionState == null) {
            transactionState = new NetworkMetrics();
            NetworkInstrumentation.initTransactionState(transactionState, delegate);

            transactionState.setHttpLibType(HttpLibType.URLConnection);
        }
        return transactionState;
    }

    public InstrumentedOutputStream getOutputStreamWrapper() {
        return outputStream;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        // The record must exist before connecting so a failing connect has something to report
        // against.
        getTransactionState();
        try {
            delegate.connect();
        } catch (IOException e) {
            // Reports the failure on the record, then rethrows the same exception to the caller.
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        }catch (Exception e) {
            e.printStackTrace();
            throw (RuntimeException) e;
        }
    }

    @Override
    public void disconnect() {
        // Reports only a record not yet marked complete, then closes the delegate; a record
        // already completed, for instance by the input stream's end, is left alone.
        if (null != transactionState && !transactionState.isComplete()) {
            stateUpdater.reportTransactionState(delegate, transactionState);
        }
        delegate.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        NetworkMetrics metrics = getTransactionState();
        try {
            Object object = delegate.getContent();
            // On success the record is reported straight away with the delegate's current state;
            // on IOException it is reported with the error instead.
            stateUpdater.reportTransactionState(delegate, metrics);
            return object;
        } catch (IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, metrics, e);
            throw e;
        }
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        NetworkMetrics metrics = getTransactionState();
        try {
            Object object = delegate.getContent(types);
            stateUpdater.reportTransactionState(delegate, metrics);
            return object;
        } catch (IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, metrics, e);
            throw e;
        }
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        NetworkMetrics metrics = getTransactionState();
        int length = delegate.getContentLength();
        // The delegate's value is returned unchanged; the updater separately copies the length
        // into the record.
        stateUpdater.updateContentLength(metrics, delegate);
        return length;
    }

    @Override
    public String getContentType() {
        NetworkMetrics metrics = getTransactionState();
        // Starts as an empty string, so if the delegate throws, the caller gets "" instead of the
        // exception and the error is logged under LOG_TAG.
        String contentType = "";
        try {
            contentType = delegate.getContentType();
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, e.getMessage());
        }

        // Runs after a failed read too, so the record is still updated.
        stateUpdater.updateContentType(metrics, delegate);
        return contentType;
    }

    @Override
    public long getDate() {
        // Like every header getter below, returns the delegate's value and then lets the updater
        // refresh the record from the delegate's response.
        NetworkMetrics metrics = getTransactionState();
        long date = delegate.getDate();
        stateUpdater.updateTransactionState(metrics, delegate);
        return date;
    }

    @Override
    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        getTransactionState();
        if(errorStream != null){
            return errorStream;
        }
        try {
            // Wraps the delegate's error stream without any listener, so reading it changes no
            // metrics here; if wrapping throws, the failure is logged when Log.LOGSWITCH is set
            // and the raw stream is returned.
            errorStream = new InstrumentedInputStream(delegate.getErrorStream(), true);
            return errorStream;
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.d(e.toString());
            }
        }
        return delegate.getErrorStream();
    }

    @Override
    public long getExpiration() {
        NetworkMetrics metrics = getTransactionState();
        long expiration = delegate.getExpiration();
        stateUpdater.updateTransactionState(metrics, delegate);
        return expiration;
    }

    @Override
    public String getHeaderField(int pos) {
        NetworkMetrics metrics = getTransactionState();
        String fieldValue = delegate.getHeaderField(pos);
        stateUpdater.updateTransactionState(metrics, delegate);
        return fieldValue;
    }

    @Override
    public String getHeaderField(String key) {
        NetworkMetrics metrics = getTransactionState();
        String headerField = delegate.getHeaderField(key);
        stateUpdater.updateTransactionState(metrics, delegate);
        return headerField;
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        NetworkMetrics metrics = getTransactionState();
        long date = delegate.getHeaderFieldDate(field, defaultValue);
        stateUpdater.updateTransactionState(metrics, delegate);
        return date;
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        NetworkMetrics metrics = getTransactionState();
        int value = delegate.getHeaderFieldInt(field, defaultValue);
        stateUpdater.updateTransactionState(metrics, delegate);
        return value;
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        NetworkMetrics metrics = getTransactionState();
        String key = delegate.getHeaderFieldKey(posn);
        stateUpdater.updateTransactionState(metrics, delegate);
        return key;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        NetworkMetrics metrics = getTransactionState();
        Map<String, List<String>> fields = delegate.getHeaderFields();
        stateUpdater.updateTransactionState(metrics, delegate);
        return fields;
    }

    @Override
    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        final NetworkMetrics metrics = getTransactionState();

        try {
            // The delegate's getInputStream connects if needed and throws an IOException for an
            // error status such as 404, which the catch below reports; otherwise the record is
            // updated before any byte is read.
            InstrumentedInputStream in = new InstrumentedInputStream(delegate.getInputStream());
            stateUpdater.updateTransactionState(metrics, delegate);
            in.addStreamListener(new StreamListener() {
                @Override
                public void streamComplete(StreamEvent streamEvent) {
                    // Only an incomplete record is filled in and reported, so an end reached after
                    // the record was completed changes nothing.
                    if (!metrics.isComplete()) {
                        stateUpdater.updateStatusCode(metrics, delegate);
                        long longBytes = streamEvent.getBytes();
                        // For any status but 206, a positive Content-Length overrides the counted
                        // bytes: 1000 bytes read with Content-Length 1200 stores 1200, while a 206
                        // response or a missing length (-1) keeps 1000.
                        if(metrics.getStatusCode() != 206){
                            int intBytes = delegate.getContentLength();
                            if(intBytes > 0){
                                longBytes = (long)intBytes;
                            }
                        }
                        metrics.setBytesReceived(longBytes);
                        // Sends the filled-in record once the bytes are stored.
                        stateUpdater.reportDataAfterUpdate(delegate, metrics);
                    }
                    if (Log.LOGSWITCH) {
                        Log.d("getInputStream streamComplete"+streamEvent.toString());
                    }
                }

                @Override
                public void streamError(StreamEvent streamEvent) {
                    // Reports the stream's exception without storing the bytes counted so far,
                    // unlike the output stream's error path below.
                    stateUpdater.reportTransactionStateOnException(delegate, metrics, streamEvent.getException());
                    if (Log.LOGSWITCH) {
                        Log.e("getInputStream streamError"+streamEvent.toString());
                    }
                }
            });
            return in;
        } catch (IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        }
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        NetworkMetrics metrics = getTransactionState();
        long ret = delegate.getLastModified();
        stateUpdater.updateTransactionState(metrics, delegate);
        return ret;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        final NetworkMetrics metrics = getTransactionState();
        try {
            // A new counting stream on every call, each with its own listener and count.
            outputStream = new InstrumentedOutputStream(delegate.getOutputStream());
            outputStream.addStreamListener(new StreamListener() {
                @Override
                public void streamComplete(StreamEvent streamEvent) {
                    if (!metrics.isComplete()) {
                        long contentLength = streamEvent.getBytes();
                        // A content-length request property that parses as a number replaces the
                        // counted bytes: 512 bytes written with content-length "600" stores 600,
                        // while a missing or non-numeric value leaves 512. The lookup goes to the
                        // delegate, where setRequestProperty put the header.
                        String value=delegate.getRequestProperty("content-length");
                        if(value != null){
                            try {
                                contentLength = Long.parseLong(value);
                            } catch (NumberFormatException ex) {
                            }
                        }
                        // Only the sent size is stored; nothing is reported from this listener.
                        metrics.setBytesSent(contentLength);
                    }
                    if (Log.LOGSWITCH) {
                        Log.e("getOutputStream streamComplete" + streamEvent.toString());
                    }
                }

                @Override
                public void streamError(StreamEvent streamEvent) {
                    if (!metrics.isComplete()) {
                        // Keeps the bytes written before the failure, then reports the error
                        // whether or not the record was already complete.
                        metrics.setBytesSent(streamEvent.getBytes());
                    }
                    stateUpdater.reportTransactionStateOnException(delegate, metrics, streamEvent.getException());
                    if (Log.LOGSWITCH) {
                        Log.e("getOutputStream streamError" + streamEvent.toString());
                    }
                }
            });
            return outputStream;
        } catch (IOException e) {
            // A failure opening the delegate's output stream is reported and rethrown;
            // outputStream keeps its previous value.
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        }
    }

    @Override
    public Permission getPermission() throws IOException {
        return delegate.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        NetworkMetrics metrics = getTransactionState();
        String method = delegate.getRequestMethod();
        // Reading the method also records it, as setRequestMethod does.
        NetworkInstrumentation.updateRequestMethod(metrics, method);
        return method;
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        NetworkMetrics metrics = getTransactionState();
        try {
            int responseCode = delegate.getResponseCode();
            // The updater reads the status from the delegate itself; the code returned is the
            // delegate's, untouched.
            stateUpdater.updateStatusCode(metrics, delegate);
            return responseCode;
        } catch(IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        } catch(Exception e) {
            throw (RuntimeException) e;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        NetworkMetrics metrics = getTransactionState();
        try {
            String responseMessage = delegate.getResponseMessage();
            stateUpdater.updateTransactionState(metrics, delegate);
            return responseMessage;
        } catch (IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, metrics, e);
            throw e;
        }
    }

    @Override
    public URL getURL() {
        return delegate.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        delegate.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        delegate.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        delegate.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        NetworkMetrics metrics = getTransactionState();
        try {
            // The method is recorded only after the delegate accepts it; a ProtocolException,
            // thrown for a method HTTP does not allow or once the connection is established, is
            // reported and rethrown.
            delegate.setRequestMethod(method);
            NetworkInstrumentation.updateRequestMethod(metrics, method);
        } catch (ProtocolException e) {
            stateUpdater.reportTransactionStateOnException(delegate, metrics, e);
            throw e;
        }catch (Exception e) {
            e.printStackTrace();
            throw (RuntimeException) e;
        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // Headers land on the delegate, where the output stream's listener later reads
        // content-length.
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }
}
