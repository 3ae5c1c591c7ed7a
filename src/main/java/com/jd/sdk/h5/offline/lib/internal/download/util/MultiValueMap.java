/*
 * Read access to a map that holds a list of values under each key.
 */
package com.jd.sdk.h5.offline.lib.internal.download.util;

import java.util.List;
import java.util.Set;

public interface MultiValueMap<K, V> {
    List<V> get(K key);
    Set<K> keySet();
}
