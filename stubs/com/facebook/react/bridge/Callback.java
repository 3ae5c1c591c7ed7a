/*
 * Stand-in for React Native's com.facebook.react.bridge.Callback (React Native cannot run on the
 * JVM): a JavaScript function that a native module answers.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
