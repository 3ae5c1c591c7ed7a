/*
 * Keeps one Entry per host in a concurrent map; add always builds a fresh Entry and replaces any
 * earlier one, so a host holds only its latest pair of times.
 */
package com.jd.sentry.performance.network.monitor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Package times by host: the first package after a write and the whole read after it, in ms.
 */
public class PackageTracker {

    /**
     * ConcurrentHashMap rejects null keys, so contains, get and add all throw NullPointerException
     * for a null host.
     */
    private final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    public static class Entry {
        /**
         * Volatile so a reader on another thread sees the latest value written.
         */
        private volatile int firstPackageTime;
        private volatile int packageTime;

        public void setFirstPackageTime(int firstPackageTime) {
            this.firstPackageTime = firstPackageTime;
        }

        public void setPackageTime(int packageTime) {
            this.packageTime = packageTime;
        }

        public int getFirstPackageTime() {
            return firstPackageTime;
        }
    }

    public boolean contains(String host) {
        return entries.containsKey(host);
    }

    public Entry get(String host) {
        return entries.get(host);
    }

    /**
     * get returns null for a host never added.
     */
    public void add(String host, int firstPackageTime, int packageTime) {
        Entry entry = new Entry();
        entry.setFirstPackageTime(firstPackageTime);
        entry.setPackageTime(packageTime);
        entries.put(host, entry);
    }
}
