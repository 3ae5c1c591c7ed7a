/*
 * Parses a bundled JSON asset into four static lists that the getters hand out. init must run
 * before any getter, or the getters return the empty lists made at class load. The JSON holds
 * three item arrays ("frameworks", "systems", "modules"), each item with key, name, drawable and
 * an optional activityName. It also holds "systemCategories", each with a name and a "systemKeys"
 * string array. Any read or parse failure becomes an IllegalStateException, so a malformed asset
 * throws out of init.
 */
package com.weltetia.mpaas.demo.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's catalogue: frameworks, systems (with their categories) and modules, read once
 * from assets/ui_config.json.
 */
public class UIConfig {

    /**
     * Empty until init succeeds; init replaces each list instead of filling it, so a list fetched
     * earlier keeps its old contents.
     */
    private static List<DataBean> frameworks = new ArrayList<>();
    private static List<DataBean> systems = new ArrayList<>();
    private static List<DataBean> modules = new ArrayList<>();
    private static List<SystemCategoryBean> systemCategories = new ArrayList<>();

    public static void init(Context context) {
        try (InputStream in = context.getAssets().open("ui_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected before decoding as UTF-8, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // getJSONArray throws JSONException when the key is missing or not an array, which the
            // catch turns into IllegalStateException; lists assigned before such a failure keep
            // their new values while later ones keep the old.
            frameworks = readBeans(json.getJSONArray("frameworks"));
            systems = readBeans(json.getJSONArray("systems"));
            modules = readBeans(json.getJSONArray("modules"));
            JSONArray categories = json.getJSONArray("systemCategories");
            List<SystemCategoryBean> categoryBeans = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray keys = category.getJSONArray("systemKeys");
                String[] systemKeys = new String[keys.length()];
                for (int k = 0; k < keys.length(); k++) {
                    systemKeys[k] = keys.getString(k);
                }
                categoryBeans.add(new SystemCategoryBean(category.getString("name"), systemKeys));
            }
            // Assigned only after every category parsed, so a bad category leaves the previous
            // category list in place.
            systemCategories = categoryBeans;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("assets/ui_config.json cannot be read", e);
        }
    }

    /**
     * key, name and drawable are required, because getString throws when absent; activityName uses
     * optString, which yields "" when missing.
     */
    private static List<DataBean> readBeans(JSONArray array) throws JSONException {
        List<DataBean> beans = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            beans.add(new DataBean(item.getString("key"), item.getString("name"),
                    item.getString("drawable"), item.optString("activityName")));
        }
        return beans;
    }

    public static List<DataBean> getFrameworks() {
        return frameworks;
    }

    public static List<DataBean> getSystems() {
        return systems;
    }

    public static List<DataBean> getModules() {
        return modules;
    }

    public static List<SystemCategoryBean> getSystemCategories() {
        return systemCategories;
    }

    public static class DataBean {
        private final String key;
        private final String name;
        private final String drawable;
        private final String activityName;

        DataBean(String key, String name, String drawable, String activityName) {
            this.key = key;
            this.name = name;
            this.drawable = drawable;
            this.activityName = activityName;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        /** The name of the icon's drawable resource. */
        public String getDrawable() {
            return drawable;
        }

        /** The class name of the demo screen; empty when the item has none. */
        public String getActivityName() {
            return activityName;
        }
    }

    /**
     * getSystemKeys returns this same array object, so a caller that changes its elements changes
     * the stored category.
     */
    public static class SystemCategoryBean {
        private final String name;
        private final String[] systemKeys;

        SystemCategoryBean(String name, String[] systemKeys) {
            this.name = name;
            this.systemKeys = systemKeys;
        }

        public String getName() {
            return name;
        }

        public String[] getSystemKeys() {
            return systemKeys;
        }
    }
}
