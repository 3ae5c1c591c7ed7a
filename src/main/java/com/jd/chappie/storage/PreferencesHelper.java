package com.jd.chappie.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.chappie.core.PatchProcess;

/**
 * Chappie's three preference files; each is null before Chappie.with().
 */
public final class PreferencesHelper {

    /** localPatch, patch_installed_reported_&lt;v&gt;, patch_failed_events_&lt;v&gt;. */
    public static SharedPreferences getPatchPreferences() {
        return preferences("chappie_patch");
    }

    /** The version of each patch, by its md5 (the patch key). */
    public static SharedPreferences getVersionPreferences() {
        return preferences("chappie_version");
    }

    /** The patch data that the server handed out: data, data_version, data_version_data. */
    public static SharedPreferences getGlobalPreferences() {
        return preferences("chappie_global");
    }

    private static SharedPreferences preferences(String name) {
        Context context = PatchProcess.context;
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
