/*
 * Fetches hot-fix patch info from the packages endpoint and passes it to a PatchListener. It asks
 * for type androidHotfix at the current data version. On a code-0 reply it takes the first module
 * of the androidHotfix package, or an empty string, meaning clear, when there are no modules. If
 * the reply lacks that package, it replays the package list last saved in preferences, but only
 * when its data version matches the current one. Otherwise, or on any error, it calls onNoData.
 */
package com.jd.chappie.server;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.chappie.config.AppConfig;
import com.jd.chappie.storage.PreferencesHelper;
import com.tencent.tinker.lib.util.TinkerLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 补丁拉取实现
 */
public final class RequestPatch extends ServerRequest implements PatchRequester {

    @Override
    protected String getEndpoint() {
        // A configured packages endpoint wins; a null or empty one falls back to the built-in
        // name.
        return AppConfig.packagesEndpoint != null && !AppConfig.packagesEndpoint.isEmpty() ?
                AppConfig.packagesEndpoint : "avatarHotfixPackages";
    }

    @Override
    public void requestPatch(PatchListener patchListener) {
        try {
            // 获取标准化请求
            JSONObject data = ServerRequest.buildSignedJson();
            // 需要获取类型
            JSONArray packages = new JSONArray();
            {
                JSONObject pack = new JSONObject();
                pack.put("type", "androidHotfix");
                pack.put("dataVersion", AppConfig.getDataVersion());
                packages.put(pack);
            }
            data.put("types", packages);

            // 开始发起请求
            String rawResult = AppConfig.getRequester().sendRequest(
                    this.getEndpoint(),
                    ServerRequest.buildQueryParams(),
                    data
            );
            TinkerLog.w("Chappie.RequestPatchImpl", "fetch patch result:" + rawResult);
            // 解析结果
            JSONObject parsed = new JSONObject(rawResult);
            // A missing code reads as -1, and any nonzero code goes straight to onNoData.
            int code = parsed.optInt("code", -1);
            if (code == 0) {
                // A code-0 reply without data or packages throws here and ends in onNoData.
                JSONArray infos = parsed.optJSONObject("data").optJSONArray("packages");
                for (int i = 0, len = infos.length(); i < len; i++) {
                    JSONObject packageObj = infos.getJSONObject(i);
                    String type = packageObj.optString("type");
                    if (TextUtils.equals("androidHotfix", type)) { // 获取到androidhotfix数据,返回即可
                        int dataVersion = packageObj.optInt("dataVersion");
                        // The whole packages array is saved, not just this entry, so the fallback
                        // below can search it by type again.
                        String newDataStr = infos.toString();

                        SharedPreferences preferences = PreferencesHelper.getGlobalPreferences();
                        // These are two separate edits, each applied on its own.
                        preferences.edit().putInt("data_version", dataVersion).apply();
                        preferences.edit().putString("data_version_data", newDataStr).apply();

                        JSONArray modules = packageObj.optJSONArray("modules");
                        if (modules == null || modules.length() == 0) {
                            // An empty string makes PatchListenerImpl clear the patch.
                            patchListener.onPatch(""); // 清除补丁
                        } else {
                            // Only the first module is used; any further modules are ignored.
                            patchListener.onPatch(modules.optJSONObject(0).toString());
                        }
                        return;
                    }
                }

                // Reached when a code-0 reply has no androidHotfix entry.
                SharedPreferences preferences = PreferencesHelper.getGlobalPreferences();
                String oldData = preferences.getString("data_version_data", "");
                TinkerLog.w("Chappie.RequestPatchImpl", "find patch oldData:" + oldData);
                if (!TextUtils.isEmpty(oldData)) {
                    JSONArray oldPackages = new JSONArray(oldData);
                    for (int i = 0, len = oldPackages.length(); i < len; i++) {
                        JSONObject packageObj = oldPackages.getJSONObject(i);
                        String type = packageObj.optString("type");
                        if (TextUtils.equals("androidHotfix", type)) {
                            // 获取到androidhotfix数据,返回即可
                            int dataVersion = packageObj.optInt("dataVersion");
                            // The saved list is used only if its version equals the current one:
                            // saved 7 with current 7 replays it, while saved 8 with current 7
                            // falls through to onNoData.
                            if (dataVersion == AppConfig.getDataVersion()) {
                                TinkerLog.v("Chappie.RequestPatchImpl", "patch oldData be used!");
                                JSONArray modules = packageObj.optJSONArray("modules");
                                if (modules == null || modules.length() == 0) {
                                    patchListener.onPatch(""); // 清除补丁
                                } else {
                                    patchListener.onPatch(modules.optJSONObject(0).toString());
                                }
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached after a nonzero code, an error or no usable saved data; the listener then reuses
        // its last stored config.
        patchListener.onNoData(); // 使用上一次生效的补丁
    }
}
