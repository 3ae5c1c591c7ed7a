/*
 * Stand-in for React Native's com.facebook.react.bridge.NativeModuleCallExceptionHandler (React
 * Native cannot run on the JVM): receives the errors of an instance, such as a bundle that does
 * not load.
 */
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
