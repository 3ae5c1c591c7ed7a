/*
 * Request headers kept in a list multimap over a case-insensitive TreeMap, so Content-Type and
 * content-type share one entry.
 */
package com.jd.sdk.h5.offline.lib.internal.download.http;

import com.jd.sdk.h5.offline.lib.internal.download.util.ListMultiMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request headers; names match case-insensitively.
 */
public class Headers extends ListMultiMap<String, String> {

    public Headers() {
        super(new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * The first value of each name.
     */
    public Map<String, String> toSingleValueMap() {
        // The LinkedHashMap keeps the TreeMap's order, which is case-insensitive alphabetical by
        // name.
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : keySet()) {
            map.put(key, getFirst(key));
        }
        return map;
    }
}
