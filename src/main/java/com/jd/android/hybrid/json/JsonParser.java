package com.jd.android.hybrid.json;

import org.json.JSONObject;

/**
 * Parses a JSON object string; null, empty or bad text gives an empty object, never null.
 */
public final class JsonParser {

    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
