package com.weltetia.common.jdreactFramework.manager;

import com.facebook.react.i;
import com.facebook.react.o;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries are held weakly, so a cache object can be collected while its key stays in the map.
 */
public class ReactInstanceCache {
    private static ConcurrentHashMap<String, WeakReference<ReactInstanceCache>> instances = new ConcurrentHashMap<>();

    private String key;

    private o manager;

    private i instance;

    /**
     * Returns null for a null key, a missing key or a collected entry.
     */
    public static ReactInstanceCache get(String key) {
        if (key != null && instances != null && instances.containsKey(key)) {
            WeakReference<ReactInstanceCache> ref = instances.get(key);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        return null;
    }

    public o getManager() {
        return manager;
    }

    public i getInstance() {
        return instance;
    }

    public String getKey() {
        return key;
    }

}
