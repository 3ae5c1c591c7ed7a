/*
 * Plain mutable holder for one host's lookup or connection result. Only host, hostAddress, tcpTime
 * and consumed can be read back; port, state, defaultPort and the error fields are write-only
 * here.
 */
package com.jd.sentry.performance.network.monitor;

/**
 * A host's DNS or TCP record in TimingCache. hostName is the same field as host and connectTime the
 * same as tcpTime: the socket hooks write the one name, the cache reads the other.
 */
public class DnsRecord {

    private String host;
    private String hostAddress;
    private int port;
    private int tcpTime;
    private int state;
    private boolean defaultPort;
    /**
     * Set and read only through its own accessors; nothing here changes it on its own.
     */
    private boolean consumed;
    private int errorCode;
    private String errorMessage;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHostName() {
        return host;
    }

    /**
     * Writes the same field as setHost, so whichever of the two runs last wins.
     */
    public void setHostName(String hostName) {
        this.host = hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * Writes hostAddress, the same as setHostAddress.
     */
    public void setIp(String ip) {
        this.hostAddress = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTcpTime() {
        return tcpTime;
    }

    public void setTcpTime(int tcpTime) {
        this.tcpTime = tcpTime;
    }

    /**
     * Writes tcpTime, so a later setTcpTime or setConnectTime replaces it.
     */
    public void setConnectTime(int connectTime) {
        this.tcpTime = connectTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDefaultPort(boolean defaultPort) {
        this.defaultPort = defaultPort;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
