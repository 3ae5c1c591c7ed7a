/*
 * Stand-in for React Native's com.facebook.react.bridge.NativeModule (React Native cannot run on
 * the JVM): a module that JavaScript looks up by name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
