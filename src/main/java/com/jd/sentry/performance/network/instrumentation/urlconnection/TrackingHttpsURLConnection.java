/*
 * Wraps an HttpsURLConnection so every call goes to the delegate while one lazily created
 * NetworkMetrics record collects the transaction's method, status, content type, sizes and errors.
 * Calls that read response metadata refresh that record through a shared TransactionStateUpdater.
 * Failures caught as IOException, or as the SSL and protocol exceptions, are recorded and
 * rethrown. The record is ended and reported when the wrapped input stream completes, when
 * getContent succeeds, on a reported failure, or on disconnect if it is still incomplete. Plain
 * configuration getters and setters pass straight through and leave the metrics alone.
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
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * HttpsURLConnection wrapper for keeping up with useful transaction metrics.
 */
public class TrackingHttpsURLConnection extends HttpsURLConnection {
    /**
     * Tag for the Android log entry written when the delegate's getContentType throws.
     */
    private static final String LOG_TAG = "b";

    /**
     * The connection that does the real work; it is public so TransactionStateUpdater can unwrap a
     * tracking wrapper and read this underlying connection directly.
     */
    public HttpsURLConnection delegate;
    /**
     * Created by getTransactionState and then shared by every method and stream listener of this
     * wrapper, so each call updates the same record.
     */
    private NetworkMetrics transactionState;

    /**
     * Strategy object that updates the transaction state for this object's metrics object.
     */
    private TransactionStateUpdater stateUpdater;

    /**
     * Replaced on each getOutputStream call, so the latest wrap wins; it is null until
     * getOutputStream has been called.
     */
    InstrumentedOutputStream outputStream;
    /**
     * Lazily wrapped error stream. It stays null if wrapping fails, and in that case the raw
     * delegate stream is returned on each call.
     */
    InstrumentedInputStream errorStream;

    /**
     * The metrics record is created here, before any call reaches the delegate, and
     * DnsLookupTool.resolveHost is called with the URL's host.
     */
    public TrackingHttpsURLConnection(HttpsURLConnection internal) {
        super(internal.getURL());
        delegate = internal;
        this.stateUpdater = new TransactionStateUpdater();
        getTransactionState();

        if(internal!=null) {
            DnsLookupTool.resolveHost(internal.getURL().getHost());
        }
    }

    /**
     * On the first call, initTransactionState fills the record from the delegate and the library
     * type is marked as URLConnection. Later calls return the same object.
     */
    private NetworkMetrics getTransactionState() {
        if (transactionState == null) {
            transactionState = new NetworkMetrics();
            NetworkInstrumentation.initTransactionState(transactionState, delegate);

            transactionState.setHttpLibType(HttpLibType.URLConnection);
        }
        return transactionState;
    }

    /**
     * Returns the stream from the most recent getOutputStream call, or null if that method has not
     * been called.
     */
    public InstrumentedOutputStream getOutputStreamWrapper() {
        return outputStream;
    }


    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        // An IOException is recorded on the metrics and rethrown. Any other exception is
        // rethrown without being recorded.
        getTransactionState();
        try {
            delegate.connect();
        } catch (IOException e) {
            // The metrics are refreshed from the delegate and the failure is recorded before the
            // exception propagates, so a failed connect still yields a report.
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        }catch (Exception e) {
            throw (RuntimeException) e;
        }
    }

    @Override
    public void disconnect() {
        // The report is made only if a record exists and nothing has ended it yet. It runs before
        // the delegate disconnects because the updater reads headers and status from the delegate.
        if (null != transactionState && !transactionState.isComplete()) {
            // 网络关闭后，尝试补上网络数据
            stateUpdater.reportTransactionState(delegate, transactionState);
        }
        delegate.disconnect();
    }

    /**
     * Configuration getters like this one read from the delegate and never touch the metrics.
     */
    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public String getCipherSuite() {
        return delegate.getCipherSuite();
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        // Unlike the header getters, a successful getContent ends and reports the transaction
        // instead of only refreshing it. An IOException is recorded and reported instead.
        NetworkMetrics metrics = getTransactionState();
        try {
            Object object = delegate.getContent();
            stateUpdater.reportTransactionState(delegate, metrics);
            return object;
        } catch (IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, metrics, e);
            throw e;
        }
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        // Same flow as getContent(), with the requested types passed to the delegate.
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
        // updateContentLength reads the length from the delegate again and stores it as bytes
        // received, replacing any earlier value.
        NetworkMetrics metrics = getTransactionState();
        int length = delegate.getContentLength();
        stateUpdater.updateContentLength(metrics, delegate);
        return length;
    }

    @Override
    public String getContentType() {
        NetworkMetrics metrics = getTransactionState();
        // Starts as "", so a delegate failure is logged and the caller gets "" instead of an
        // exception.
        String contentType = "";
        try {
            contentType = delegate.getContentType();
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, e.getMessage());
        }

        // The updater queries the delegate again on its own and stores only the part before ';'.
        // The stored value can therefore differ from the string returned here, which keeps its
        // parameters.
        stateUpdater.updateContentType(metrics, delegate);
        return contentType;
    }

    @Override
    public long getDate() {
        NetworkMetrics metrics = getTransactionState();
        long date = delegate.getDate();
        // Refreshes content type, content length, status code and the remoteAddress header after
        // the read. The expiration, header-field, last-modified and response-message getters
        // follow the same pattern. An exception from the delegate propagates before any refresh.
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
        // Called only to make sure the record exists; no listener ties the error stream to the
        // metrics.
        getTransactionState();
        if(errorStream != null){  //多次调用时，直接返回
            return errorStream;
        }
        try {
            // The second argument is passed as true. If building the wrapper throws, the error is
            // logged only when logging is on, the raw delegate stream is returned below, and
            // errorStream stays null so the next call tries again.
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
    public HostnameVerifier getHostnameVerifier() {
        return delegate.getHostnameVerifier();
    }

    @Override
    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        final NetworkMetrics metrics = getTransactionState();

        try {
            // The delegate stream is opened first; if it throws, the IOException branch below
            // records and reports the failure.
            InstrumentedInputStream in = new InstrumentedInputStream(delegate.getInputStream());
            // The immediate refresh sets bytesReceived to the Content-Length value, and the
            // listener overwrites it when the stream finishes.
            stateUpdater.updateTransactionState(metrics, delegate);
            in.addStreamListener(new StreamListener() {
                @Override
                public void streamComplete(StreamEvent streamEvent) {
                    // Skipped once the record is complete, so a stream that finishes after
                    // getContent, disconnect or a reported error does not fill the record again.
                    if (!metrics.isComplete()) {
                        stateUpdater.updateStatusCode(metrics, delegate);
                        long longBytes = streamEvent.getBytes();
                        if(metrics.getStatusCode() != 206){
                            //206是断点续传时的代码，此时getContentLength的总大小，longBytes的大小不一致
                            int intBytes = delegate.getContentLength();
                            if(intBytes > 0){
                                longBytes = (long)intBytes;
                            }
                        }
                        metrics.setBytesReceived(longBytes);
                        // Ends and reports the transaction; this is the normal completion path for
                        // a streamed response.
                        stateUpdater.reportDataAfterUpdate(delegate, metrics);
                    }
                    if (Log.LOGSWITCH) {
                        Log.d("getInputStream streamComplete"+streamEvent.toString());
                    }
                }

                @Override
                public void streamError(StreamEvent streamEvent) {
                    // The record is refreshed and the exception recorded, but it is reported only
                    // if it is not yet complete.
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
    public Certificate[] getLocalCertificates() {
        return delegate.getLocalCertificates();
    }

    @Override
    public Principal getLocalPrincipal() {
        return delegate.getLocalPrincipal();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        final NetworkMetrics metrics = getTransactionState();
        try {
            // Each call wraps a fresh delegate stream and replaces the stored outputStream.
            outputStream = new InstrumentedOutputStream(delegate.getOutputStream());
            outputStream.addStreamListener(new StreamListener() {
                @Override
                public void streamComplete(StreamEvent streamEvent) {
                    if (!metrics.isComplete()) {
                        // A numeric content-length request property takes precedence over the
                        // counted bytes. For example, "1024" records 1024, while a missing or
                        // non-numeric value such as "abc" leaves the stream's own count.
                        long contentLength = streamEvent.getBytes();
                        String value=delegate.getRequestProperty("content-length");
                        if(value != null){
                            try {
                                contentLength = Long.parseLong(value);
                            } catch (NumberFormatException ex) {
                            }
                        }
                        // Finishing the request body only stores its size; the transaction is
                        // ended later on the response side.
                        metrics.setBytesSent(contentLength);
                    }
                    if (Log.LOGSWITCH) {
                        Log.e("getOutputStream streamComplete" + streamEvent.toString());
                    }
                }

                @Override
                public void streamError(StreamEvent streamEvent) {
                    if (!metrics.isComplete()) {
                        // The bytes written before the failure are stored before the error is
                        // reported.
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
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        }
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return delegate.getPeerPrincipal();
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
        // Reading the method also records it on the metrics, so the record matches the delegate
        // even if setRequestMethod was never called.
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
        // An IOException is reported and rethrown. Any other exception is rethrown without being
        // reported.
        NetworkMetrics metrics = getTransactionState();
        try {
            int responseCode = delegate.getResponseCode();
            // Only the status code is refreshed here, not content type, length or remote address.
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
            // The refresh happens after the delegate returns, so a failed read takes the exception
            // path below.
            stateUpdater.updateTransactionState(metrics, delegate);
            return responseMessage;
        } catch (IOException e) {
            stateUpdater.reportTransactionStateOnException(delegate, metrics, e);
            throw e;
        }
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return delegate.getSSLSocketFactory();
    }


    @Override
    public Certificate[] getServerCertificates()  throws SSLPeerUnverifiedException {
        // An unverified peer is reported and rethrown. Any other failure, such as the
        // IllegalStateException thrown before the connection is established, is rethrown
        // without being reported.
        try {
            return delegate.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            stateUpdater.reportTransactionStateOnException(delegate, getTransactionState(), e);
            throw e;
        }catch (Exception e){
            throw (RuntimeException) e;
        }
    }

    @Override
    public URL getURL() {
        // Answers from the delegate, not from the URL field the superclass received in the
        // constructor.
        return delegate.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        // The setters only forward to the delegate and leave the superclass's own fields
        // unchanged, so settings must be read back through the delegate-backed getters.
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
    public void setHostnameVerifier(HostnameVerifier newValue) {
        delegate.setHostnameVerifier(newValue);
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
        // The metrics method is updated only after the delegate accepts it. A rejected method is
        // reported as a failed transaction and rethrown. Other exceptions are printed and
        // rethrown.
        NetworkMetrics metrics = getTransactionState();
        try {
            delegate.setRequestMethod(method);
            // Recorded only after the delegate accepts the method, so a rejected value never
            // reaches the metrics.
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
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        delegate.setSSLSocketFactory(sf);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // Describes the delegate, so log output shows the underlying connection rather than this
        // wrapper.
        return delegate.toString();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }
}
