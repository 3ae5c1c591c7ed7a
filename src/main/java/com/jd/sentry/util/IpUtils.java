/*
 * Tells whether a host string is an IPv4 or an IPv6 literal; null is neither.
 */
package com.jd.sentry.util;

import java.util.regex.Pattern;

public class IpUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Accepts hex digits, colons and dots with at least one colon, optionally in brackets, e.g.
     * ::1 or [fe80::1]; it checks the characters, not the group structure.
     */
    private static final Pattern IPV6 = Pattern.compile("^\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*]?$");

    public static boolean isIpv4Address(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    public static boolean isIpv6Address(String host) {
        return host != null && IPV6.matcher(host).matches();
    }
}
