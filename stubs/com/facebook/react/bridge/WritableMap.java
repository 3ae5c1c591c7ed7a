/*
 * Stand-in for React Native's com.facebook.react.bridge.WritableMap (React Native cannot run on the
 * JVM): a JavaScript object that a native module answers with.
 */
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);
}
