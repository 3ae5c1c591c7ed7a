/*
 * Applies the result of a patch lookup. onPatch saves the received config under "data" in global
 * preferences before acting on it. This lets onNoData later replay the last saved config. An empty
 * config clears the patch and reports onCheckPatch(false, -1) to the event listener, if one is
 * set.
 */
package com.jd.chappie.server;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.chappie.Chappie;
import com.jd.chappie.EventListener;
import com.jd.chappie.config.AppConfig;
import com.jd.chappie.storage.PreferencesHelper;
import com.tencent.tinker.lib.util.TinkerLog;

public final class PatchListenerImpl implements PatchListener {
    final PatchCallbacks callbacks;

    public PatchListenerImpl(PatchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onNoData() {
        TinkerLog.i("Chappie.ServerClient", "get patch no data, use cache config data");
        new AppConfig();
        SharedPreferences preferences = PreferencesHelper.getGlobalPreferences();
        // Without preferences there is no cache to read, so nothing is applied.
        if (preferences != null) {
            String data = preferences.getString("data", "");
            if (TextUtils.isEmpty(data)) {
                TinkerLog.d("Chappie.AppClient", "no cache config data...");
            } else {
                TinkerLog.d("Chappie.AppClient", "find cache config data..." + data);
                AppConfig.applyPatchData(data);
            }
        }
    }

    @Override
    public void onPatch(String patchConfig) {
        TinkerLog.i("Chappie.ServerClient", "get patch info success:" + patchConfig);
        new AppConfig();
        SharedPreferences preferences = PreferencesHelper.getGlobalPreferences();
        if (preferences != null) {
            // An empty config is stored too, so a later onNoData finds nothing and leaves the
            // patch cleared.
            preferences.edit().putString("data", patchConfig).apply();
        }
        // An empty string is RequestPatch's signal that the patch should be removed.
        if (TextUtils.isEmpty(patchConfig)) {
            TinkerLog.d("Chappie.AppClient", "clean patch...");
            EventListener listener = Chappie.getInstance().getEventListener();
            if (listener != null) {
                listener.onCheckPatch(false, -1);
            }
            AppConfig.clearPatch();
        } else {
            TinkerLog.d("Chappie.AppClient", "use patch info..." + patchConfig);
            AppConfig.applyPatchData(patchConfig);
        }
    }
}
