/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactContext (React Native cannot run on
 * the JVM): the context of one instance, holding its CatalystInstance.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    private CatalystInstance catalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }
}
