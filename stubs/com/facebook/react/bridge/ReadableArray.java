/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableArray (React Native cannot run on
 * the JVM): a JavaScript array passed to a native module.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
