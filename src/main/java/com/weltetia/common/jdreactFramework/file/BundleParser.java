package com.weltetia.common.jdreactFramework.file;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class BundleParser {
    /**
     * Turns a JSON object into the page's initial properties: strings, booleans, numbers and nested
     * objects keep their types, anything else becomes its text. Null when the text is no JSON object.
     */
    public static Bundle parse(String json) {
        try {
            return toBundle(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Bundle toBundle(JSONObject object) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
