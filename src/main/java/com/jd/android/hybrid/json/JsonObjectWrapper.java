package com.jd.android.hybrid.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Read-only view of a JSONObject's keys and values, as JumpUtil.jsonToBundle walks them.
 */
public final class JsonObjectWrapper {
    private final JSONObject json;

    public JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Object get(String key) throws JSONException {
        return json.get(key);
    }
}
