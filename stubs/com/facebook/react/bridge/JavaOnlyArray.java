/*
 * Stand-in for React Native's com.facebook.react.bridge.JavaOnlyArray (React Native cannot run on
 * the JVM): a readable array held on the Java side.
 */
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
    private final List<Object> values;

    private JavaOnlyArray(List<Object> values) {
        this.values = values;
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(Arrays.asList(values));
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }
}
