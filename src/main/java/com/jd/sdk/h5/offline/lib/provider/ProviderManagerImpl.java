/*
 * Singleton ProviderLocator that turns provider names into new objects by reflection, using the
 * name-to-class table in ProviderRegistry. Each locate call for a registered name instantiates its
 * class and caches the result, replacing any earlier instance. If instantiation fails, an instance
 * cached by an earlier call for that name is returned instead, and names never registered give
 * null.
 */
package com.jd.sdk.h5.offline.lib.provider;

import com.jd.sdk.h5.offline.lib.util.H5Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderManagerImpl extends ProviderLocator {

    private Map<String, Object> providers;

    private Map<String, String> providerNames;

    private boolean initialized;

    private static ProviderManagerImpl instance;

    private ProviderManagerImpl() {
        init();
    }


    public  static synchronized ProviderManagerImpl getInstance() {
        synchronized (ProviderManagerImpl.class) {
            if (instance == null) {
                instance = new ProviderManagerImpl();
            }
            return instance;
        }
    }


    private void init() {
        try {
            initialized = true;
            H5Logger.logDebug("ProviderManagerImpl", "initProviderConfig");
            // Shares the registry's map rather than copying it, so entries added to
            // ProviderRegistry.providerClasses later are seen here.
            providerNames = ProviderRegistry.providerClasses;
            providers = new ConcurrentHashMap<String, Object>();
        } catch (Throwable throwable) {
            initialized = false;
        }
    }


    @Override
    public synchronized  <T> T locate(String providerName) {
        if (!initialized) {
            init();
        }
        // A fresh provider instance is created on every lookup of a registered name.
        if (providerNames != null && providerNames.containsKey(providerName)) {
            String name = providerNames.get(providerName);
            try {
                // Class.newInstance needs an accessible no-argument constructor; the result is
                // cast to T unchecked at return, so a mismatched T fails with ClassCastException
                // in the caller.
                Object provider = Class.forName(name).newInstance();
                providers.put(providerName, provider);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return providers.containsKey(providerName)? (T) providers.get(providerName) : null;
    }
}
