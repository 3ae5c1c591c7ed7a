/*
 * Resolves a host name to its addresses while timing the lookup, then hands the elapsed
 * milliseconds and the first resolved address to TimingCache so later network records can use
 * them.
 */
package com.jd.sentry.performance.network.dns;

import android.text.TextUtils;

import com.jd.sentry.performance.network.monitor.DnsRecord;
import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.performance.network.instrumentation.UrlHelper;
import com.jd.sentry.util.IpUtils;
import com.jd.sentry.util.Log;

import java.net.InetAddress;

public class DnsLookupTool {

    private final static String TAG = "DNSTool";

    public static InetAddress[] resolveHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            // IP literals are skipped because getAllByName returns them without any DNS query, so
            // there is no lookup time to measure.
            if (IpUtils.isIpv4Address(host) || IpUtils.isIpv6Address(host)) {
                if (Log.LOGSWITCH) {
                    Log.d(TAG, "getDnsLookupTime: domain " + host + " is IpAddress, can not get DNS-Time");
                }
                return null;
            }
            long start_time = System.currentTimeMillis();
            InetAddress[] inetAddresses = InetAddress.getAllByName(host);
            long end_time = System.currentTimeMillis();
            int dnsTime = (int) (end_time - start_time);  //ms
            TimingCache.saveDnsLookupTime(host, dnsTime);
            if (inetAddresses != null && inetAddresses.length > 0) {
                DnsRecord ipItem = new DnsRecord();
                ipItem.setHost(host);
                ipItem.setIp(UrlHelper.getHostOnly(inetAddresses[0]));
                TimingCache.saveTcpEntry(ipItem);
            }
            if (Log.LOGSWITCH) {
                Log.d(TAG, "getDnsLookupTime: domain " + host + " DSN-Time : " + dnsTime);
            }
            return inetAddresses;
        } catch (Exception e) {
        }
        // Any resolution or cache failure is swallowed above, so null here covers empty input, IP
        // literals and errors alike.
        return null;
    }
}
