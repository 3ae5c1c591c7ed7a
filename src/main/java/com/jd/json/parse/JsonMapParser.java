package com.jd.json.parse;

import com.jd.json.JsonBase;

import java.util.Map;

/**
 * Reads a stored JSON object back into a map.
 */
public class JsonMapParser {

    /**
     * Returns null for text that is not a JSON object, so callers fall back to other sources.
     */
    public static Map<String, Object> parseMap(String text) {
        try {
            return JsonBase.parseJsonObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
