/*
 * Keeps process-wide per-host timings for DNS lookup, TCP connect and TLS handshake in concurrent
 * maps, plus package timings in a shared PackageTracker. Instrumentation hooks write these
 * timings, and request reporting reads them. Each consume method returns a stored time only on its
 * first call and marks it consumed, returning 0 after that, so a timing is credited to one
 * request. A DNS entry is never replaced once stored. Handshake and TCP saves overwrite any
 * earlier entry with a fresh, unconsumed one.
 */
package com.jd.sentry.performance.network.monitor;

import android.text.TextUtils;

import com.jd.sentry.performance.network.instrumentation.UrlHelper;
import com.jd.sentry.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimingCache {

    public static final String TAG = "f";
    private static final PackageTracker packageTracker;
    private static final ConcurrentHashMap<String, DnsEntry> dnsCache;
    private static final ConcurrentHashMap<String, HandshakeEntry> handshakeCache;
    private static final ConcurrentHashMap<String, DnsRecord> tcpCache;

    /**
     * consumed is set by consumeHandshakeTime so a stored time is handed out once.
     */
    public static class HandshakeEntry {
        public int time;
        public boolean consumed = false;

        public HandshakeEntry(int time) {
            this.time = time;
        }
    }

    /**
     * DNS缓存内部实体
     */
    static class DnsEntry {
        int time;
        boolean consumed = false;

        public DnsEntry(int time) {
            this.time = time;
        }
    }

    static {
        dnsCache = new ConcurrentHashMap<>();
        handshakeCache = new ConcurrentHashMap<>();
        tcpCache = new ConcurrentHashMap<>();
        packageTracker = new PackageTracker();
    }

    /**
     * A null host, a missing entry or a consumed entry all give 0. After
     * saveDnsLookupTime("a.com", 30), the first call returns 30 and later calls return 0.
     */
    public static int consumeDnsTime(String hostName) {
        if (hostName == null || dnsCache.get(hostName) == null || dnsCache.get(hostName).consumed) {
            return 0;
        }
        dnsCache.get(hostName).consumed = true;
        return dnsCache.get(hostName).time;
    }

    /**
     * Unlike the DNS variant, an empty host also returns 0 here.
     */
    public static int consumeTcpTime(String hostName) {
        if (TextUtils.isEmpty(hostName) || tcpCache.get(hostName) == null || tcpCache.get(hostName).isConsumed()) {
            return 0;
        }

        tcpCache.get(hostName).setConsumed(true);
        return tcpCache.get(hostName) == null ? 0 : tcpCache.get(hostName).getTcpTime();
    }

    /**
     * Reads the stored address without consuming the record, and gives "" when nothing is stored.
     */
    public static String getTcpHostName(String hostName) {
        if (TextUtils.isEmpty(hostName) || tcpCache.get(hostName) == null) {
            return "";
        }
        return tcpCache.get(hostName) == null ? "" : tcpCache.get(hostName).getHostAddress();
    }

    /**
     * Matches by substring: the first unconsumed record whose host key occurs inside hostAddress
     * wins. The map's iteration order is not fixed, so when several keys match, which one is used
     * is not fixed either.
     */
    public static int consumeTcpTimeByHost(String hostAddress) {
        if (TextUtils.isEmpty(hostAddress)) {
            return 0;
        }

        for (Map.Entry<String, DnsRecord> pair : tcpCache.entrySet()) {
            if (!pair.getValue().isConsumed()) {
                if (hostAddress.contains(pair.getKey().toString())) {
                    pair.getValue().setConsumed(true);
                    return pair.getValue().getTcpTime();
                }
            }
        }
        return 0;
    }

    public static int consumeHandshakeTime(String hostAddress) {
        if (hostAddress == null || handshakeCache.get(hostAddress) == null || handshakeCache.get(hostAddress).consumed) {
            return 0;
        }
        handshakeCache.get(hostAddress).consumed = true;
        return handshakeCache.get(hostAddress).time;
    }

    /**
     * 存放handshake-time的数据
     */
    public static void saveHandshakeTime(String host, int handshakeTime) {
        // Empty hosts and negative times are dropped. A repeat save for the same host replaces the
        // old entry with a fresh, unconsumed one.
        if (TextUtils.isEmpty(host) || handshakeTime < 0) {
            return;
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, "saveHandshakeTime host :" + host + "  handshake-time : " + handshakeTime);
        }
        handshakeCache.put(host, new HandshakeEntry(handshakeTime));
    }

    /**
     * 按 host 存放 tcp 记录
     */
    public static void saveTcpEntry(DnsRecord record) {
        // Keyed by record.getHost(). A null host makes ConcurrentHashMap.put throw
        // NullPointerException.
        tcpCache.put(record.getHost(), record);
    }

    /**
     * 记录 tcp 握手耗时
     */
    public static void saveTcpHandshakeData(String hostStr, String host, int tcpTime, int port) {

        // The record starts with state 0. The default-port flag is set only when UrlHelper reports
        // the port as default; otherwise it is left untouched.
        DnsRecord tcpRecord = new DnsRecord();
        tcpRecord.setHost(host);
        tcpRecord.setHostAddress(hostStr);
        tcpRecord.setPort(port);
        tcpRecord.setTcpTime(tcpTime);
        tcpRecord.setState(0);
        if (UrlHelper.isDefaultPort(port)) {
            tcpRecord.setDefaultPort(true);
        }

        if (Log.LOGSWITCH) {
            Log.d(TAG, "saveTcpHandshakeData host :" + host + "  hostAddress : " + hostStr + " tcp-time: " + tcpTime);
        }
        saveTcpEntry(tcpRecord);

    }

    /**
     * 记录dns解析耗时
     */
    public static void saveDnsLookupTime(String host, int time) {
        // Only the first lookup time per host is kept; later lookups are ignored even after the
        // entry has been consumed.
        if (TextUtils.isEmpty(host) || time < 0 || dnsCache.get(host) != null) {
            return;
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, "saveDnsLookupTime host :" + host + "  dns-time : " + time);
        }
        dnsCache.put(host, new DnsEntry(time));

    }

    public static PackageTracker getPackageTracker() {
        return packageTracker;
    }


    /**
     * 记录socket发送的第一个包到发送前的一个包获取的时间&剩余发送包时间
     */
    public static void savePackageTime(String hostAddress, int firstPackageTime, int remainPackageTime) {
        if (TextUtils.isEmpty(hostAddress)) {
            return;
        }
        if (Log.LOGSWITCH) {
            // The log shows remaining minus first, so first 40 and total 100 log as 60, while the
            // stored remaining value stays 100.
            Log.d(
                    "hostName:" + hostAddress + ", " +
                            "firstPackageTime:" + firstPackageTime + ", remainPackageTime:" + (remainPackageTime - firstPackageTime)
            );
        }
        // An existing tracker entry is updated in place through its setters; otherwise a new entry
        // is added.
        if (packageTracker.contains(hostAddress)) {
            packageTracker.get(hostAddress).setFirstPackageTime(firstPackageTime);
            packageTracker.get(hostAddress).setPackageTime(remainPackageTime);
        } else {
            packageTracker.add(hostAddress, firstPackageTime, remainPackageTime);
        }
    }
}
