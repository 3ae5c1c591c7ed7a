/*
 * Stand-in for React Native's com.facebook.react.bridge.CatalystInstance (React Native cannot run
 * on the JVM): the bridge of one instance. It holds the registered native modules and loads a
 * bundle by checking that the file or asset can be read; no JavaScript runs.
 */
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalystInstance {
    private static final String ASSETS = "assets://";

    private final Map<String, NativeModule> modules = new HashMap<>();
    private final List<NotThreadSafeBridgeIdleDebugListener> idleListeners = new CopyOnWriteArrayList<>();
    private String sourceURL;

    public void registerModules(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            modules.put(module.getName(), module);
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return modules.get(moduleName);
    }

    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        String name = assetURL.startsWith(ASSETS) ? assetURL.substring(ASSETS.length()) : assetURL;
        try (InputStream in = assetManager.open(name)) {
            sourceURL = assetURL;
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script from asset " + assetURL, e);
        }
    }

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        if (!new File(fileName).canRead()) {
            throw new RuntimeException("Unable to load script from file " + fileName);
        }
        this.sourceURL = sourceURL;
    }

    /** The bundle loaded last. */
    public String getSourceURL() {
        return sourceURL;
    }

    public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        idleListeners.add(listener);
    }

    public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        idleListeners.remove(listener);
    }

    /** The bundle is loaded and nothing is left to do. */
    public void onBridgeIdle() {
        for (NotThreadSafeBridgeIdleDebugListener listener : idleListeners) {
            listener.onTransitionToBridgeIdle();
        }
    }
}
