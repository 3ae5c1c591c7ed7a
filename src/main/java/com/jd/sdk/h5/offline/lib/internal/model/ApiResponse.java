/*
 * Holds a parsed server response: status code, message, time, update settings and the list of app
 * packages. toJson writes it back as text with data as a top-level array and config beside it.
 * That is the shape ApiResponseParser's array branch reads, so a stored response can be parsed
 * again. copy duplicates the settings but shares the package list with the original.
 */
package com.jd.sdk.h5.offline.lib.internal.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 *     "code": 0,
 *     "message": "ok",
 *     "data": {}
 * }
 * <p>
 * 解析：
 * 根据 json 中的 data 字段是数组还是对象分别解析
 */
public class ApiResponse {

    public int code;
    public String message;
    public List<AppInfo> data;
    public long time;
    public UpdateConfig config;

    /**
     * Holds four numeric settings. toJson here and UpdateConfigParser use the same snake_case
     * keys, so a written config parses back.
     */
    public static class UpdateConfig {
        public long updateReqRate;
        public long limitReqRate;
        public long appPoolLimit;
        public long versionRefreshRate;

        @Override
        protected Object clone() {
            return copy();
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("update_req_rate", updateReqRate);
                json.put("limit_req_rate", limitReqRate);
                json.put("app_pool_limit", appPoolLimit);
                json.put("version_refresh_rate", versionRefreshRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        protected UpdateConfig copy() {
            UpdateConfig config = new UpdateConfig();
            config.appPoolLimit = this.appPoolLimit;
            config.limitReqRate = this.limitReqRate;
            config.updateReqRate = this.updateReqRate;
            config.versionRefreshRate = this.versionRefreshRate;
            return config;
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Expects data and config to be set, and serializes each app through AppInfo.toJson. A null
     * message is left out, because JSONObject.put removes a key whose value is null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (AppInfo info : data) {
            array.put(info.toJson());
        }
        try {
            json.put("config", config.toJson());
            json.put("data", array);
            json.put("code", code);
            json.put("message", message);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * data is the same list object in both responses, so adding or removing apps through the copy
     * changes the original; config gets its own instance.
     */
    public ApiResponse copy() {
        ApiResponse apiData = new ApiResponse();
        apiData.config = config.copy();
        apiData.code = code;
        apiData.message = message;
        apiData.time = time;
        apiData.data = data;
        return apiData;
    }
}
