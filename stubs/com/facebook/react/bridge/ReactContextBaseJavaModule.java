/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (React Native
 * cannot run on the JVM): the base of a native module made for an instance's context.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
