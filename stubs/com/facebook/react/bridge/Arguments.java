/*
 * Stand-in for React Native's com.facebook.react.bridge.Arguments (React Native cannot run on the
 * JVM): makes the maps that native modules answer with.
 */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
