/*
 * Process-wide registry that maps string keys to entries wrapping a ReactInstanceManager, held
 * only through weak references in a static concurrent map. put builds an entry, registers it and
 * returns it. get finds that entry while something still holds it strongly, and returns null once
 * the key is absent or the entry has been collected.
 */
package com.weltetia.common.jdreactFramework.manager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ReactInstanceCache {
    /**
     * Keys stay in the map after their entry is collected; get treats such keys as absent.
     */
    private static ConcurrentHashMap<String, WeakReference<ReactInstanceCache>> instances = new ConcurrentHashMap<>();

    private String key;

    private ReactNativeHost manager;

    private ReactInstanceManager instance;

    public static ReactInstanceCache get(String key) {
        if (key != null && instances != null && instances.containsKey(key)) {
            WeakReference<ReactInstanceCache> ref = instances.get(key);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        return null;
    }

    /**
     * Keeps instance under key for as long as the returned entry is held.
     */
    public static ReactInstanceCache put(String key, ReactInstanceManager instance) {
        ReactInstanceCache cache = new ReactInstanceCache();
        cache.key = key;
        cache.instance = instance;
        // A second put with the same key replaces the earlier entry. ConcurrentHashMap throws
        // NullPointerException for a null key.
        instances.put(key, new WeakReference<>(cache));
        return cache;
    }

    public ReactNativeHost getManager() {
        return manager;
    }

    public ReactInstanceManager getInstance() {
        return instance;
    }

    public String getKey() {
        return key;
    }

}
