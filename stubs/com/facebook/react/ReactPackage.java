/*
 * Stand-in for React Native's com.facebook.react.ReactPackage (React Native cannot run on the JVM):
 * a set of native modules that an instance registers when its context is created.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
