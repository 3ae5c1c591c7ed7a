/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (React Native
 * cannot run on the JVM): an instance's context on the application.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
