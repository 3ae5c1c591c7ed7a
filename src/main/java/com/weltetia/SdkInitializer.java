/*
 * Set-up takes two steps: newBuilder(application).build() makes an instance, then init consumes
 * it. Until init has run, AppContextHolder.getContext returns null.
 */
package com.weltetia;

import android.app.Application;

import com.weltetia.sdk.log.LogFacade;

/**
 * Base set-up of the in-house SDKs: keeps the application context for AppContextHolder and starts
 * the log facade.
 */
public class SdkInitializer {
    private final Application application;

    private SdkInitializer(Builder builder) {
        this.application = builder.application;
    }

    public static Builder newBuilder(Application application) {
        return new Builder(application);
    }

    /**
     * The context is stored before the log facade starts, so it is already in AppContextHolder
     * when LogFacade.init runs.
     */
    public static void init(SdkInitializer config) {
        AppContextHolder.setContext(config.application);
        LogFacade.init(config.application);
    }

    public static class Builder {
        private final Application application;

        /**
         * Package-private, so outside code gets a builder only through newBuilder.
         */
        Builder(Application application) {
            this.application = application;
        }

        public SdkInitializer build() {
            return new SdkInitializer(this);
        }
    }
}
