/*
 * Stand-in for React Native's com.facebook.react.ReactNativeHost (React Native cannot run on the
 * JVM): only the type, which ReactInstanceCache holds.
 */
package com.facebook.react;

public abstract class ReactNativeHost {
}
