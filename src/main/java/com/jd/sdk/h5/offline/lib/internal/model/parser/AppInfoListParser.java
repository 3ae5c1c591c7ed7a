/*
 * Builds the list of AppInfo entries from the index's data array. It fills defaults for absent
 * keys and marks each app whose patch has a URL, a sign and a base version. Unlike the manifest
 * parsers it never throws: array elements that are not objects are skipped, and any other failure
 * ends the loop but returns the apps read so far.
 */
package com.jd.sdk.h5.offline.lib.internal.model.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;

public class AppInfoListParser extends BaseParser<AppInfo> {

    @Override
    public List<AppInfo> parseList(String json) {
        // Text that is not a JSON array, including empty text, lands in the catch below and yields
        // an empty list.
        List<AppInfo> list = new ArrayList<>();
        try {
            JSONArray appsArray = new JSONArray(json);
            int length = appsArray.length();
            for (int i = 0; i < length; i++) {
                AppInfo info = new AppInfo();
                JSONObject jsonObject = appsArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                info.appDesc = jsonObject.optString("app_desc", "");
                info.appId = jsonObject.optString("app_id", "");
                info.autoInstall = jsonObject.optInt("auto_install", 0);
                info.fallbackBaseUrl = jsonObject.optString("fallback_base_url", "");
                info.globalPackUrl = jsonObject.optString("global_pack_url", "");
                info.iconUrl = jsonObject.optString("icon_url", "");
                // Absent install_type and online default to 1; auto_install and publish_type
                // default to 0.
                info.installType = jsonObject.optInt("install_type", 1);
                info.mainUrl = jsonObject.optString("main_url", "");
                info.online = jsonObject.optInt("online", 1);
                info.name = jsonObject.optString("name", "");
                info.packageUrl = jsonObject.optString("package_url", "");
                // An absent patch gives empty text, which PatchInfoParser turns into a PatchInfo
                // with null fields. So patch is never null, and in that case patchComplete stays
                // false.
                String patchJson = jsonObject.optString("patch", "");
                info.patch = new PatchInfoParser().parse(patchJson);
                // All three must be non-empty. A patch with url and sign but no base_version reads
                // baseVersion as "" and leaves patchComplete false.
                if (!TextUtils.isEmpty(info.patch.baseVersion)
                        && !TextUtils.isEmpty(info.patch.sign)
                        && !TextUtils.isEmpty(info.patch.url)) {
                    info.patchComplete = true;
                }
                info.subUrl = jsonObject.optString("sub_url", "");
                info.version = jsonObject.optString("version", "");
                info.publishType = jsonObject.optInt("publish_type");
                info.vhost = jsonObject.optString("vhost", "");
                info.md5 = jsonObject.optString("md5", "");
                info.sign = jsonObject.optString("sign", "");
                list.add(info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    public static class PatchInfoParser extends BaseParser<AppInfo.PatchInfo> {
        /**
         * Keys missing from a valid object read as empty strings. Text that is not an object
         * leaves every field null after the exception is logged.
         */
        public AppInfo.PatchInfo parse(String json) {
            AppInfo.PatchInfo patch = new AppInfo.PatchInfo();
            try {
                JSONObject patchObj = new JSONObject(json);
                patch.sign = patchObj.optString("sign");
                patch.url = patchObj.optString("url");
                patch.baseVersion = patchObj.optString("base_version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return patch;
        }
    }

}
