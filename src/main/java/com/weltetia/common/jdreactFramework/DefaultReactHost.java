/*
 * Supplies the React Native bridge with the framework's two native modules, building a new
 * instance of each whenever a React instance asks for its modules.
 */
package com.weltetia.common.jdreactFramework;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.weltetia.common.jdreactFramework.modules.JDReactCPUArchHelper;
import com.weltetia.common.jdreactFramework.modules.JDReactPermissionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The package of the framework's own native modules, which every container page registers.
 */
public class DefaultReactHost implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list on each call, so every React instance gets modules bound to its own
        // context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new JDReactCPUArchHelper(reactContext));
        modules.add(new JDReactPermissionModule(reactContext));
        return modules;
    }
}
