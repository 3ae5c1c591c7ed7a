/*
 * Stand-in for React Native's com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener
 * (React Native cannot run on the JVM): told when the bridge has no more work.
 */
package com.facebook.react.bridge;

public interface NotThreadSafeBridgeIdleDebugListener {
    void onTransitionToBridgeIdle();

    void onTransitionToBridgeBusy();

    void onBridgeDestroyed();
}
