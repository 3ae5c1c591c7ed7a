/*
 * Stand-in for the security-provider registry of Android 6 and earlier
 * (org.apache.harmony.security.fortress.Services), which the public API does not hold:
 * CustomService only takes its class lock on those versions.
 */
package org.apache.harmony.security.fortress;

public class Services {
}
