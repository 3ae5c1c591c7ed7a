/*
 * Stand-in for React Native's com.facebook.react.common.LifecycleState (React Native cannot run on
 * the JVM): the host lifecycle an instance follows.
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_RESUME
}
