/*
 * Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap (React Native cannot run on the
 * JVM): a readable and writable map held on the Java side.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class JavaOnlyMap implements ReadableMap, WritableMap {
    private final Map<String, Object> values = new HashMap<>();

    /** Keys and values alternate: of("name", "x"). */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }
}
