/*
 * Resolves a short class name to a Class. An alias map lookup is tried first, then each registered
 * package prefix in the order it was added, and the first class that loads wins. Loading tries the
 * app's class loader before Class.forName, and null is returned when nothing loads.
 */
package com.jd.android.hybrid.router;

import android.text.TextUtils;

import com.jd.android.webview.WebSdk;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClassRegistry {
    private static HashMap<String, String> classAliases = new HashMap<>(16);

    private static ArrayList<String> packagePrefixes = new ArrayList<>(2);

    /**
     * Empty and duplicate prefixes are ignored, so each prefix is tried at most once per lookup.
     */
    public static void addPackagePrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            if (!packagePrefixes.contains(prefix)) {
                packagePrefixes.add(prefix);
            }
        }
    }

    public static Class<?> findClass(String name) {
        Class<?> cls = null;
        if (classAliases != null) {
            String classNameAlias = classAliases.get(name);
            if (!TextUtils.isEmpty(classNameAlias)) {
                cls = loadClassByName(classNameAlias);
            }
        }
        if (cls == null && !packagePrefixes.isEmpty()) {
            for (String packageName : packagePrefixes) {
                // For example, the prefix a.b and the name Foo give the class name a.b.Foo.
                String realName = packageName + "." + name;
                if (!TextUtils.isEmpty(realName)) {
                    cls = loadClassByName(realName);
                }
                if (cls != null) {
                    break;
                }
            }
        }
        return cls;
    }

    private static Class<?> loadClassByName(String realName) {
        Class<?> cls;
        // Any exception from the app's loader, including one from a null app, falls back to
        // Class.forName. Only ClassNotFoundException from that fallback is caught.
        try {
            cls = WebSdk.getApp().getClassLoader().loadClass(realName);
        } catch (Exception ignored) {
            try {
                cls = Class.forName(realName);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        return cls;
    }

}
