/*
 * Keeps a list of values per key on top of the map passed to the constructor. The map is stored by
 * reference, so both sides see every change. get returns the live list or null.
 */
package com.jd.sdk.h5.offline.lib.internal.download.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListMultiMap<K, V> implements MultiValueMap<K, V> {

    private Map<K, List<V>> map;

    public ListMultiMap(Map<K, List<V>> map) {
        this.map = map;
    }

    public void add(K key, V value) {
        if (!containsKey(key)) {
            map.put(key, new ArrayList<V>(1));
        }
        get(key).add(value);
    }

    public void addAll(K key, List<V> values) {
        if (!containsKey(key)) {
            // An absent key stores the caller's list itself. Later add calls append to that list,
            // so it must be mutable.
            map.put(key, values);
        } else {
            map.get(key).addAll(values);
        }
    }

    public void replace(K key, V value) {
        removeAll(key);
        add(key, value);
    }

    @Override
    public List<V> get(K key) {
        return map.get(key);
    }

    public V getFirst(K key) {
        return getAt(key, 0);
    }

    @Override
    public Set<K> keySet(){
        return map.keySet();
    }

    public Set<Map.Entry<K,List<V>>> entrySet() {
        return map.entrySet();
    }

    public V getAt(K key, int index) {
        List<V> strings = get(key);
        // A missing key or an index past the end gives null. A negative index reaches List.get and
        // throws IndexOutOfBoundsException.
        if (strings != null && strings.size() > index) {
            return strings.get(index);
        }
        return null;
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public List<V> removeAll(K key) {
        return map.remove(key);
    }
}
