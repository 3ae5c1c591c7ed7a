/*
 * Stand-in for React Native's com.facebook.react.ReactInstanceManager (React Native is a JavaScript
 * engine and renderer with native libraries that cannot run on the JVM). Creating the context
 * registers the packages' native modules and loads the bundle file or asset (it must be readable;
 * no JavaScript runs), then reports the context ready and the bridge idle, on the main thread. A
 * bundle that does not load goes to the exception handler.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final ReactInstanceManagerBuilder settings;
    private final List<ReactInstanceEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext currentReactContext;
    private boolean startedCreatingContext;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(ReactInstanceManagerBuilder settings) {
        this.settings = settings;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public boolean hasStartedCreatingInitialContext() {
        return startedCreatingContext;
    }

    public void createReactContextInBackground() {
        startedCreatingContext = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                createReactContext();
            }
        });
    }

    private void createReactContext() {
        Application application = settings.application;
        ReactApplicationContext context = new ReactApplicationContext(application);
        CatalystInstance catalystInstance = new CatalystInstance();
        context.initializeWithInstance(catalystInstance);
        for (ReactPackage reactPackage : settings.packages) {
            catalystInstance.registerModules(reactPackage.createNativeModules(context));
        }
        try {
            if (settings.jsBundleFile != null) {
                catalystInstance.loadScriptFromFile(settings.jsBundleFile, settings.jsBundleFile, false);
            } else {
                catalystInstance.loadScriptFromAssets(application.getAssets(), "assets://" + settings.bundleAssetName, false);
            }
        } catch (RuntimeException e) {
            if (settings.exceptionHandler == null) {
                throw e;
            }
            settings.exceptionHandler.handleException(e);
            return;
        }
        if (settings.idleListener != null) {
            catalystInstance.addBridgeIdleDebugListener(settings.idleListener);
        }
        currentReactContext = context;
        for (ReactInstanceEventListener listener : eventListeners) {
            listener.onReactContextInitialized(context);
        }
        catalystInstance.onBridgeIdle();
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        eventListeners.add(listener);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        backBtnHandler = null;
    }

    public void destroy() {
        currentReactContext = null;
        eventListeners.clear();
    }

    /** No JavaScript handles the press, so the default runs, as when a page does not handle it. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /** No native module of this stand-in listens for results. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** There is no developer menu without a JavaScript engine. */
    public void showDevOptionsDialog() {
    }
}
