/*
 * Turns index JSON, from text or from a file, into an ApiResponse. data may be an array of apps
 * with config beside it at the top level, or an object that holds both config and data. Each part
 * is turned back into text and handed to UpdateConfigParser and AppInfoListParser. Missing
 * settings fall back to fixed defaults.
 */
package com.jd.sdk.h5.offline.lib.internal.model.parser;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jd.sdk.h5.offline.lib.internal.model.ApiResponse;

public class ApiResponseParser extends BaseParser<ApiResponse> {

    /**
     * Returns null for an empty path, a missing file, or content that is not a JSON object. A
     * failed read leaves readFile's empty string, which new JSONObject rejects.
     */
    public ApiResponse parseFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        String json = readFile(file);
        try {
            return parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ApiResponse parse(String json) throws JSONException {
        return new ApiResponseParser().parseJson(json);
    }

    public ApiResponse parseJson(String json) throws JSONException {
        ApiResponse apiResponse = new ApiResponse();

        JSONObject resultsObj = new JSONObject(json);
        // A missing code reads as -1 and a missing time as 0.
        apiResponse.code = resultsObj.optInt("code", -1);
        apiResponse.message = resultsObj.optString("message", "");
        apiResponse.time = resultsObj.optLong("time", 0);
        JSONArray dataObjs = resultsObj.optJSONArray("data");
        // An empty top-level array gives an empty list, so an index whose last package was
        // removed still parses.
        if (dataObjs != null) {
            String configJson = resultsObj.optString("config", "");
            String dataJson = resultsObj.optString("data", "");
            apiResponse.config = new UpdateConfigParser().parse(configJson);
            apiResponse.data = new AppInfoListParser().parseList(dataJson);
        } else {
            // Reached when data is absent or not an array. In the object shape, config is looked
            // up inside data rather than at the top level. If data is not an object either, config
            // and data stay null.
            JSONObject dataObj = resultsObj.optJSONObject("data");
            if (dataObj != null) {
                String configJson = dataObj.optString("config", "");
                String dataJson = dataObj.optString("data", "");
                apiResponse.config = new UpdateConfigParser().parse(configJson);
                apiResponse.data = new AppInfoListParser().parseList(dataJson);
            }
        }
        return apiResponse;
    }

    public static class UpdateConfigParser extends BaseParser<ApiResponse.UpdateConfig> {
        /**
         * Empty text, as when config is missing, gives 16400 for the three rates and 3 for the
         * pool limit, the same values used for keys absent from a present config. Text that is not
         * an object throws JSONException, which ends parseJson and makes parseFile return null.
         */
        public ApiResponse.UpdateConfig parse(String json) throws JSONException {
            ApiResponse.UpdateConfig config = new ApiResponse.UpdateConfig();
            if (TextUtils.isEmpty(json)) {
                config.updateReqRate = 16400;
                config.appPoolLimit = 3;
                config.limitReqRate = 16400;
                config.versionRefreshRate = 16400;
            } else {
                JSONObject configObj = new JSONObject(json);
                config.updateReqRate = configObj.optInt("update_req_rate", 16400);
                config.appPoolLimit = configObj.optInt("app_pool_limit", 3);
                config.limitReqRate = configObj.optInt("limit_req_rate", 16400);
                config.versionRefreshRate = configObj.optInt("version_refresh_rate", 16400);
            }
            return config;
        }
    }
}
