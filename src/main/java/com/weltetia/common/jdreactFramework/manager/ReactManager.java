package com.weltetia.common.jdreactFramework.manager;

import android.text.TextUtils;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.file.ActivityTracker;
import com.weltetia.common.jdreactFramework.file.ActivityTracker.ErrorReportHandler;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Process-wide singleton that preloads one common React instance and hands it out once through
 * consume; a bridge idle event moves INITIALIZED to COMMON_READY.
 */
public class ReactManager implements NotThreadSafeBridgeIdleDebugListener {
    /**
     * Holds the manager weakly so the handler given to the builder does not keep it alive; errors
     * arriving after collection are dropped.
     */
    private static class ExceptionHandler implements NativeModuleCallExceptionHandler {
        private WeakReference<ReactManager> owner;

        private ExceptionHandler(ReactManager owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleException(Exception e) {
            final ReactManager ref = owner == null ? null : owner.get();
            if (ref != null) {
                ref.reportError(e);
            }
        }
    }

    private boolean started = false;
    private volatile LoadState state;
    private ContextProvider contextProvider;
    private ReactInstanceManager reactInstance;
    private ReactPackage reactPackage;
    private HashSet<String> consumedTokens;
    private ErrorReportHandler errorReporter;

    private static volatile ReactManager instance;

    private ReactManager() {
        this.consumedTokens = new HashSet<>();
        this.state = LoadState.NOT_INIT;
    }


    /**
     * Double-checked locking; relies on instance being volatile so no thread sees a partly built
     * manager.
     */
    public static ReactManager getInstance() {
        if (instance == null) {
            synchronized (ReactManager.class) {
                if (instance == null) {
                    instance = new ReactManager();
                }
            }
        }
        return instance;
    }

    /**
     * state is volatile, so load reads the latest value without taking the lock.
     */
    private synchronized void setState(LoadState state) {
        this.state = state;
    }

    private void reportError(Exception exception) {
        if (errorReporter != null)
        errorReporter.handleException(exception);
    }

    public void setErrorReporter(ActivityTracker activityTracker) {
        this.errorReporter = new ErrorReportHandler(activityTracker);
    }

    /**
     * Tries to take the preloaded common instance; on success the state changes to CONSUMED.
     * @param token must not be empty
     * @param reactPackage must be of the same class as the stored one
     * @param manager must be null
     * @return true if the instance was taken
     */
    public synchronized boolean consume(String token, ReactPackage reactPackage, ReactPackage manager) {
        boolean acceptable = false;
        try {
            // Both contexts must be non-null and of the same runtime class; any exception here
            // leaves acceptable false, so consume returns false.
            acceptable = started
                    && reactInstance != null
                    && this.reactPackage != null && reactPackage != null
                    && this.reactPackage.getClass().equals(reactPackage.getClass())
                    && manager == null
                    && !TextUtils.isEmpty(token) && !consumedTokens.contains(token)
                    && LoadState.COMMON_READY == state;
        } catch (Exception e) {
        }

        if (acceptable) {
            // Once CONSUMED, later consume calls fail because state is no longer COMMON_READY, and
            // load returns early.
            setState(LoadState.CONSUMED);
            consumedTokens.add(token);
        }
        return acceptable;
    }

    /**
     * Switches preloading on and loads; the provider gives the package the common instance is built
     * with, which a consumer's package must match.
     */
    public void start(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
        started = true;
        load();
    }

    public void load() { // builds the common instance and starts loading it
        // Returns without building unless started, and skips while the state is INITIALIZED or
        // once it is COMMON_READY or later.
        if (!started) {
            return;
        }
        if (state == LoadState.INITIALIZED || state.isAtLeast(LoadState.COMMON_READY)) {
            return;
        }

        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(AppHolder.getInstance().getApplication())
                .setBundleAssetName("jdreact/JDReactCommon/JDReactCommon.jsbundle")
                .setJSMainModulePath("jdreact/JDReactCommon/JDReactCommon.jsbundle")
                .setNativeModuleCallExceptionHandler(new ExceptionHandler(this))
                .addPackage(new MainReactPackage());
        // The context provider is optional; without it the builder gets no context.
        if (contextProvider != null) {
            reactPackage = contextProvider.getContext();
            builder.addPackage(reactPackage);
        }

        reactInstance = builder.setUseDeveloperSupport(AppHolder.getInstance().useDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .setBridgeIdleDebugListener(this)
                .build();

        // State is set before createReactContextInBackground(), so an idle callback fired during
        // that call already sees INITIALIZED.
        setState(LoadState.INITIALIZED);
        reactInstance.createReactContextInBackground();

    }


    public ReactInstanceManager getReactInstance() {
        return reactInstance;
    }

    public synchronized void destroy() {
        // Ends in NOT_INIT, so a later load call builds a new instance. A consumed instance belongs
        // to its page, whose ReactFragment destroys it.
        if (reactInstance != null && state != LoadState.CONSUMED) {
            reactInstance.destroy();
        }
        setState(LoadState.DESTROYED);
        reactInstance = null;

        setState(LoadState.NOT_INIT);
    }


    @Override
    public void onBridgeDestroyed() {
        //do nothing
    }

    @Override
    public void onTransitionToBridgeBusy() {
       //do nothing
    }

    @Override
    public synchronized void onTransitionToBridgeIdle() {
        // Only the first idle after INITIALIZED promotes the state; the listener is then removed,
        // and a failed removal is ignored because the state has already advanced.
        if (state == LoadState.INITIALIZED) {
            setState(LoadState.COMMON_READY);
            try {
                if (reactInstance != null
                        && reactInstance.getCurrentReactContext() != null
                        && reactInstance.getCurrentReactContext().getCatalystInstance() != null) {
                    reactInstance.getCurrentReactContext().getCatalystInstance().removeBridgeIdleDebugListener(this);
                }
            } catch (Exception e) {
                //no-op
            }
        }
    }

    public interface ContextProvider {
        ReactPackage getContext();
    }


}
