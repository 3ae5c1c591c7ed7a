/*
 * Describes one downloadable app package as listed in the index: where to fetch the full package
 * or a patch, its version, sign and md5 strings, and its install and publish flags.
 * AppInfoListParser fills these fields and sets patchComplete. toJson writes them back under the
 * same keys but leaves out patchComplete, which is recomputed on every parse.
 */
package com.jd.sdk.h5.offline.lib.internal.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Serializable {

    public String appDesc;
    public String appId;
    public String fallbackBaseUrl;
    public String globalPackUrl;
    public String iconUrl;
    public String mainUrl;
    public String md5;
    public int online;
    public String packageUrl;
    public PatchInfo patch;
    public String subUrl;
    public String version;
    public String name;
    public String sign;
    public int installType;
    public int autoInstall;
    public int publishType;
    public String vhost;
    // 是否拥有补丁包
    public boolean patchComplete = false;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", appId);
            json.put("app_desc", appDesc);
            json.put("name", name);
            json.put("auto_install", autoInstall);
            json.put("fallback_base_url", fallbackBaseUrl);
            json.put("global_pack_url", globalPackUrl);
            json.put("icon_url", iconUrl);
            json.put("install_type", installType);
            json.put("main_url", mainUrl);
            json.put("online", online);
            json.put("package_url", packageUrl);
            // patch must be non-null here; AppInfoListParser always assigns one, even when the
            // JSON has no patch.
            json.put("patch", patch.toJson());
            json.put("sub_url", subUrl);
            json.put("version", version);
            json.put("vhost", vhost);
            json.put("md5", md5);
            json.put("publish_type", publishType);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppInfo))
            return false;

        AppInfo app = (AppInfo) obj;
        // Only appId takes part, so two entries of the same app at different versions compare
        // equal, for example in List.contains or indexOf.
        return TextUtils.equals(appId, app.appId);
    }

    /**
     * Packs a three-part version into one int as major*10000 + minor*100 + patch, so "1.2.3" gives
     * 10203. Any other number of parts, an empty version or a non-numeric part yields 0. Parts of
     * 100 or more spill into the next field: "1.100.0" and "2.0.0" both give 20000.
     */
    public int getVersionCode() {
        try {
            if (!TextUtils.isEmpty(version)) {
                String[] numbers = version.split("\\.");
                if (numbers != null && numbers.length == 3) {
                    return Integer.valueOf(numbers[0]) * 100 * 100 + Integer.valueOf(numbers[1]) * 100 + Integer.valueOf(numbers[2]);
                }
            }
        } catch (Throwable ignored) {

        }
        return 0;
    }

    /**
     * An incremental update against baseVersion. url, sign and baseVersion must all be non-empty
     * for the list parser to mark the app patchComplete.
     */
    public static class PatchInfo implements Serializable {
        public String url;
        public String baseVersion;
        public String sign;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("base_version", baseVersion);
                json.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

}
