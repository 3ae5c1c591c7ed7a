/*
 * Runs one React Native page inside the Activity that hosts it, which must implement
 * ReactFragmentListener and may implement ReactPageListener. newInstance stores the launch
 * parameters as arguments; onCreateView builds the ReactRootView, and onViewCreated hands it to
 * the ReactCallback and calls startPage, which either loads the bundle onto the shared instance
 * from ReactManager or builds a dedicated ReactInstanceManager. Readiness reaches the host through
 * onReactContextInitialized and failures through handleException, and both hide the loading view.
 * The host forwards back presses, the menu key and activity results to the public handle methods,
 * while resume, pause and destroy drive the instance's host lifecycle.
 */
package com.weltetia.common.jdreactFramework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.floating.FloatingViewManager;
import com.weltetia.common.jdreactFramework.floating.MagnetView;
import com.weltetia.common.jdreactFramework.floating.MagnetViewListener;
import com.weltetia.common.jdreactFramework.interfaces.ReactCallback;
import com.weltetia.common.jdreactFramework.interfaces.ReactPageListener;
import com.weltetia.common.jdreactFramework.loading.LoadingView;
import com.weltetia.common.jdreactFramework.log.ReactLog;
import com.weltetia.common.jdreactFramework.manager.ReactInstanceCache;
import com.weltetia.common.jdreactFramework.manager.ReactManager;

import java.io.File;
import java.util.List;

/**
 * One React Native page. It inflates the page's layout, hands the page the root view for its bundle
 * (showReactView), then runs the bundle on the preloaded common instance when that fits, else on an
 * instance of its own, and tells the page when the view is ready or why it failed (onReactError).
 * In debug mode the floating debug icon shows over the page.
 */
public class ReactFragment extends Fragment implements ReactInstanceManager.ReactInstanceEventListener,
        NativeModuleCallExceptionHandler, DefaultHardwareBackBtnHandler {

    /**
     * The error code that handleException passes to onReactError, for every failure it reports.
     */
    public static final int ERROR_LOAD_BUNDLE = 1;

    /** What the page holding the fragment gives it. */
    public interface ReactFragmentListener {
        void onViewReady();

        int getContainerId();

        int getLayoutId();

        ReactPackage getReactHost();

        List<ReactPackage> getReactPackages();
    }

    private ReactFragmentListener listener;
    private ReactPageListener pageListener;
    private ReactCallback reactCallback;
    private ReactRootView reactRootView;
    private LoadingView loadingView;
    private ReactInstanceManager reactInstanceManager;
    /** Held so that ReactInstanceCache keeps the instance while the page lives. */
    private ReactInstanceCache instanceCache;

    /**
     * This class reads back only appname, modulename, param, debug, bundlePath and commonEnabled;
     * the other keys are stored in the arguments for other readers. preload is unboxed by
     * putBoolean, so it must not be null.
     */
    public static ReactFragment newInstance(String bundleName, String moduleName, Bundle initProps, boolean debug,
                                            String version, String commitId, boolean downloadFailed, boolean force,
                                            String bundlePath, String common, boolean commonLoaded, String commonModule,
                                            boolean commonEnabled, int type, Boolean preload) {
        Bundle args = new Bundle();
        args.putString("appname", bundleName);
        args.putString("modulename", moduleName);
        args.putBundle("param", initProps);
        args.putBoolean("debug", debug);
        args.putString("version", version);
        args.putString("commitId", commitId);
        args.putBoolean("download_failed", downloadFailed);
        args.putBoolean("force", force);
        args.putString("bundlePath", bundlePath);
        args.putString("common", common);
        args.putBoolean("commonLoaded", commonLoaded);
        args.putString("commonModule", commonModule);
        args.putBoolean("commonEnabled", commonEnabled);
        args.putInt("type", type);
        args.putBoolean("preload", preload);
        ReactFragment fragment = new ReactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changes an argument after creation; it needs the arguments bundle that newInstance sets, as
     * getArguments() is null otherwise.
     */
    public void putBooleanArgument(String key, boolean value) {
        getArguments().putBoolean(key, value);
    }

    public void putStringArgument(String key, String value) {
        getArguments().putString(key, value);
    }

    /**
     * Must be called before the view is created, because onViewCreated and handleException call
     * reactCallback without a null check.
     */
    public void setReactCallback(ReactCallback reactCallback) {
        this.reactCallback = reactCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host Activity implements
        // ReactFragmentListener; ReactPageListener stays optional and is null when absent.
        listener = (ReactFragmentListener) context;
        pageListener = context instanceof ReactPageListener ? (ReactPageListener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built here, before onViewCreated, so it can be handed to the page even
        // when no bundle is then started.
        reactRootView = new ReactRootView(getActivity());
        return inflater.inflate(listener.getLayoutId(), container, false);
    }

    /** The view is in the page by now, so the page can find its top bar and holder. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String moduleName = args.getString("modulename");
        String bundlePath = args.getString("bundlePath");
        Bundle props = args.getBundle("param");
        String title = props == null ? null : props.getString("title");
        boolean hideTopBar = props != null && props.getBoolean("hideTopBar");
        // Called before the empty check, so the page gets the root view and title even when there
        // is no module or bundle to run.
        reactCallback.showReactView(reactRootView, title, hideTopBar, moduleName, bundlePath);
        // Without a module name or bundle path nothing is loaded: there is no loading view and no
        // instance, and reactInstanceManager stays null, which the lifecycle and key handlers
        // check for.
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(bundlePath)) {
            return;
        }
        // The inflated layout's root is then cast to ViewGroup, so the layout must have a
        // ViewGroup at its root; the loading view sits on top until the context is ready.
        loadingView = new LoadingView(getActivity());
        ((ViewGroup) view).addView(loadingView);
        startPage(args.getString("appname"), moduleName, bundlePath, props);
        // The click handler reads reactInstanceManager at click time and does nothing while it is
        // null.
        if (args.getBoolean("debug")) {
            FloatingViewManager.getInstance().attachTo(getActivity()).show().setMagnetViewListener(new MagnetViewListener() {
                @Override
                public void onClick(MagnetView magnetView) {
                    if (reactInstanceManager != null) {
                        reactInstanceManager.showDevOptionsDialog();
                    }
                }
            });
        }
    }

    private void startPage(String bundleName, String moduleName, String bundlePath, Bundle props) {
        List<ReactPackage> packages = listener.getReactPackages();
        ReactManager common = ReactManager.getInstance();
        // The shared instance is used only when common mode is on, the page asks for no extra
        // packages (a null or empty list) and consume accepts this bundle with the page's host
        // package; in every other case a dedicated instance is built.
        if (getArguments().getBoolean("commonEnabled") && (packages == null || packages.isEmpty())
                && common.consume(bundleName, listener.getReactHost(), null)) {
            // The common instance is loaded and holds the same package: load the page's bundle on it.
            reactInstanceManager = common.getReactInstance();
            try {
                CatalystInstance catalystInstance = reactInstanceManager.getCurrentReactContext().getCatalystInstance();
                if (bundlePath.startsWith(File.separator)) {
                    catalystInstance.loadScriptFromFile(bundlePath, bundlePath, false);
                } else {
                    catalystInstance.loadScriptFromAssets(getActivity().getAssets(), "assets://" + bundlePath, false);
                }
            } catch (RuntimeException e) {
                // A failing script is reported through the same error path as native module
                // errors, and the page is not started; instanceCache is then left unset.
                handleException(e);
                return;
            }
            reactRootView.startReactApplication(reactInstanceManager, moduleName, props);
            // The context already exists on the shared instance and no event listener is
            // registered on this path, so readiness is signalled directly.
            onReactContextInitialized(reactInstanceManager.getCurrentReactContext());
        } else {
            // The dedicated instance starts in BEFORE_RESUME so that onHostResume in onResume
            // moves it forward; this fragment is the native-module exception handler, which routes
            // errors to handleException.
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(getActivity().getApplication())
                    .addPackage(new MainReactPackage())
                    .addPackage(listener.getReactHost())
                    .setUseDeveloperSupport(AppHolder.getInstance().useDeveloperSupport())
                    .setNativeModuleCallExceptionHandler(this)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
            // Extra packages are added after MainReactPackage and the host package.
            if (packages != null) {
                for (ReactPackage reactPackage : packages) {
                    builder.addPackage(reactPackage);
                }
            }
            // A downloaded plugin is a file; a bundled one is an asset path.
            if (bundlePath.startsWith(File.separator)) {
                // An absolute path such as "/files/jdreact/x/x.bundle" goes to setJSBundleFile; a
                // relative "x.bundle" falls to the asset branch.
                builder.setJSBundleFile(bundlePath);
            } else {
                builder.setBundleAssetName(bundlePath);
            }
            reactInstanceManager = builder.build();
            // Registered before startReactApplication so the context-created event reaches
            // onReactContextInitialized.
            reactInstanceManager.addReactInstanceEventListener(this);
            reactRootView.startReactApplication(reactInstanceManager, moduleName, props);
        }
        // Runs for both branches, keyed by the bundle name; the returned entry is held for the
        // fragment's lifetime.
        instanceCache = ReactInstanceCache.put(bundleName, reactInstanceManager);
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        // Reached directly on the shared-instance path and as the instance event on the dedicated
        // path; both come after startPage's caller has created loadingView.
        loadingView.setVisibility(View.GONE);
        listener.onViewReady();
    }

    /** Native modules report on their own thread, so the views change on the main thread. */
    @Override
    public void handleException(final Exception e) {
        // Posting to the main looper lets any thread report; the view update and the page callback
        // then run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                ReactLog.logError(e.toString());
                // The module name comes from the arguments, so it is reported even when the error
                // happens before the view is ready.
                reactCallback.onReactError(ERROR_LOAD_BUNDLE, e.getMessage(), getArguments().getString("modulename"), reactRootView);
            }
        });
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by the React instance when JavaScript does not handle a back press, and by
        // handleBackPress; without a ReactPageListener the press is dropped.
        if (pageListener != null) {
            pageListener.exitPage();
        }
    }

    /** The React view gets the press when the page lets it, else the page's default runs. */
    public void handleBackPress() {
        // With no instance the press goes to the default; with an instance and either no page
        // listener or interceptBack true it goes to React, which may in turn call
        // invokeDefaultOnBackPressed; with interceptBack false it goes to the default.
        if (reactInstanceManager != null && (pageListener == null || pageListener.interceptBack())) {
            reactInstanceManager.onBackPressed();
        } else {
            invokeDefaultOnBackPressed();
        }
    }

    /** The menu key opens the developer menu where developer support is on. */
    public boolean handleMenuKey() {
        // Returns false so the caller can handle the key itself when there is no instance or
        // developer support is off; AppHolder reports it as off, so here this returns false.
        if (reactInstanceManager == null || !AppHolder.getInstance().useDeveloperSupport()) {
            return false;
        }
        reactInstanceManager.showDevOptionsDialog();
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactInstanceManager != null) {
            // Forwarded so native modules waiting on an activity result receive it; skipped when
            // no bundle was started.
            reactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // Passing this fragment as the back-button handler is what lets the instance call
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the debug icon that onViewCreated attached under the same flag.
        if (getArguments().getBoolean("debug")) {
            FloatingViewManager.getInstance().detachFrom(getActivity());
        }
        if (reactInstanceManager != null) {
            // Applies to whichever instance startPage set, the shared one included, and is skipped
            // when no bundle was started.
            reactRootView.unmountReactApplication();
            reactInstanceManager.onHostDestroy(getActivity());
            reactInstanceManager.destroy();
        }
    }
}
