package com.jd.sentry.performance.startup;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the start-up data: the app-wide marks (config, by PerfSettings' keys, in elapsed realtime)
 * and the timed items by name, in the order they were added.
 */
public class PerfManager {

    private static final PerfManager instance = new PerfManager();
    private final Map<String, Long> config = new ConcurrentHashMap<String, Long>();
    private final Map<String, StartUpItem> items = Collections.synchronizedMap(new LinkedHashMap<String, StartUpItem>());

    public static PerfManager getInstance() {
        return instance;
    }

    public Map<String, Long> getConfig() {
        return config;
    }

    /** Starts a fresh collection of items; the marks stay. */
    public void prepare() {
        clear();
    }

    public Map<String, StartUpItem> getItems() {
        synchronized (items) {
            return new LinkedHashMap<String, StartUpItem>(items);
        }
    }

    public void addItem(StartUpItem item) {
        items.put(item.name, item);
    }

    public void clear() {
        items.clear();
    }
}
