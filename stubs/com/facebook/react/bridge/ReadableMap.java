/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableMap (React Native cannot run on the
 * JVM): a JavaScript object passed to a native module.
 */
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);
}
