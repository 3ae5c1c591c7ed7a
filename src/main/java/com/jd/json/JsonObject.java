/*
 * Adapts a Map to the JsonBase type: the object holds no entries of its own, so every read, write
 * and view goes to one map fixed at construction.
 */
package com.jd.json;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object: every Map method delegates to the wrapped map, including equals and hashCode.
 */
public class JsonObject extends JsonBase implements Map<String, Object> {
    private final Map<String, Object> map;

    public JsonObject() {
        // The default backing is a HashMap, so key order is not kept.
        this(new HashMap<String, Object>());
    }

    /**
     * The map is used directly, without a copy, as in JsonArray.
     */
    public JsonObject(Map<String, Object> map) {
        super();
        // Changes made through the caller's map show up here, and the other way round.
        this.map = map;
    }

    public void putValue(String key, Object value) {
        // Same as put, but the previous value is dropped.
        map.put(key, value);
    }

    public String toJsonString() {
        // Only renames JsonBase's toJSONString.
        return toJSONString();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<String> keySet() {
        // keySet, values and entrySet are the wrapped map's live views; removing through them
        // changes this object.
        return map.keySet();
    }

    @Override
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    public boolean equals(Object o) {
        // Compares the argument with the wrapped map itself, so a JsonObject equals any Map with
        // the same entries, and a plain HashMap compares equal back since it reads this object's
        // entrySet.
        return map.equals(o);
    }

    public int hashCode() {
        return map.hashCode();
    }
}
