/*
 * Reads a package manifest into an OfflineConfig: top-level fields first, then launch parameters,
 * then platform support with its Android range, and finally the resource list. Each nested part is
 * turned back into text and passed to its own parser. These nested parsers are strict:
 * launch_params, support, support.android and items must be present with the right JSON type, or a
 * JSONException aborts the whole parse. Plain string fields default to empty strings.
 */
package com.jd.sdk.h5.offline.lib.internal.model.parser;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jd.sdk.h5.offline.lib.internal.model.OfflineConfig;

public class OfflineConfigParser extends BaseParser<OfflineConfig> {

    /**
     * Returns null for an empty path, a missing or unreadable file, or any JSONException from
     * parse, including one from a missing nested section.
     */
    public OfflineConfig parseFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        String json = readFile(file);
        try {
            return parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public OfflineConfig parse(String json) throws JSONException {
        OfflineConfig config = new OfflineConfig();
        JSONObject jsonObj = new JSONObject(json);
        config.appId = jsonObj.optString("app_id", "");
        config.name = jsonObj.optString("name", "");
        config.version = jsonObj.optString("version", "");
        config.description = jsonObj.optString("description", "");
        config.baseUrl = jsonObj.optString("base_url", "");
        // An absent launch_params gives empty text, and new JSONObject("") throws, so the manifest
        // is rejected rather than given default launch options.
        String launchParamsJson = jsonObj.optString("launch_params", "");
        config.launchParams = new LaunchParamsParser().parse(launchParamsJson);
        String platformJson = jsonObj.optString("support", "");
        config.support = new PlatformSupportParser().parse(platformJson);
        // Items are parsed last because each item takes appId and version from the fields already
        // read.
        String itemsJson = jsonObj.optString("items", "");
        config.items = new ResourceItemListParser(config.appId, config.version).parseList(itemsJson);
        return config;
    }

    public static class ResourceItemListParser extends BaseParser<OfflineConfig.ResourceItem> {

        private String appId;
        private String version;

        /**
         * These two values are stamped onto every item, since the item JSON does not carry them.
         */
        public ResourceItemListParser(String appId, String version) {
            this.appId = appId;
            this.version = version;
        }

        @Override
        public List<OfflineConfig.ResourceItem> parseList(String json) throws JSONException {
            List<OfflineConfig.ResourceItem> list = new ArrayList<>();
            // Each element must be an object; getJSONObject throws on anything else, which fails
            // the whole manifest. An empty array gives an empty list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                OfflineConfig.ResourceItem item = new OfflineConfig.ResourceItem();
                item.appId = appId;
                item.version = version;
                item.path = obj.optString("path", "");
                item.mimeType = obj.optString("mime_type", "");
                item.remoteUrl = obj.optString("remote_url", "");
                item.interceptUrl = obj.optString("intercept_url", "");
                list.add(item);
            }
            return list;
        }
    }

    public static class VersionRangeParser extends BaseParser<OfflineConfig.VersionRange> {

        /**
         * Reads minSDK, maxSDK, minOS and maxOS as strings, each defaulting to empty; no numeric
         * check is made here.
         */
        public OfflineConfig.VersionRange parse(String json) throws JSONException {
            OfflineConfig.VersionRange range = new OfflineConfig.VersionRange();
            JSONObject jsonObj = new JSONObject(json);
            range.minSdk = jsonObj.optString("minSDK", "");
            range.maxSdk = jsonObj.optString("maxSDK", "");
            range.minOs = jsonObj.optString("minOS", "");
            range.maxOs = jsonObj.optString("maxOS", "");
            return range;
        }
    }

    public static class PlatformSupportParser extends BaseParser<OfflineConfig.PlatformSupport> {

        public OfflineConfig.PlatformSupport parse(String json) throws JSONException {
            OfflineConfig.PlatformSupport support = new OfflineConfig.PlatformSupport();
            JSONObject jsonObj = new JSONObject(json);
            // support must itself contain an android object, because VersionRangeParser rejects
            // the empty text left by a missing key.
            String androidJson = jsonObj.optString("android", "");
            support.android = new VersionRangeParser().parse(androidJson);
            return support;
        }
    }

    public static class LaunchParamsParser extends BaseParser<OfflineConfig.LaunchParams> {

        public OfflineConfig.LaunchParams parse(String json) throws JSONException {
            OfflineConfig.LaunchParams params = new OfflineConfig.LaunchParams();
            JSONObject jsonObj = new JSONObject(json);
            params.url = jsonObj.optString("url", "");
            // Both bar flags are kept as strings and default to "NO" when absent.
            params.showTitleBar = jsonObj.optString("show_title_bar", "NO");
            params.showToolBar = jsonObj.optString("show_tool_bar", "NO");
            return params;
        }
    }
}
