package com.jd.chappie.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.chappie.server.EventUploader;
import com.jd.chappie.server.UploadListener;
import com.jd.chappie.storage.PreferencesHelper;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Sends Chappie's events to the stats endpoint. An event whose upload failed is kept under
 * patch_failed_events_&lt;version&gt; (comma separated) and sent again by the next Chappie.init().
 */
public final class EventReporter {

    private static final String TAG = "Chappie.EventReporter";

    public static void report(final String event, final int version) {
        new EventUploader(event, version).reportEvents(new UploadListener() {
            @Override
            public void onUploadSuccess() {
            }

            @Override
            public void onUploadFailure() {
                SharedPreferences sp = PreferencesHelper.getPatchPreferences();
                String key = "patch_failed_events_" + version;
                String stored = sp.getString(key, "");
                sp.edit().putString(key, TextUtils.isEmpty(stored) ? event : stored + "," + event).apply();
            }
        });
    }

    /** Flags the installed event of a version as sent; unsent, it is sent again by the next init. */
    public static final class InstalledReportCallback implements UploadListener {
        private final SharedPreferences preferences;
        private final int version;

        public InstalledReportCallback(SharedPreferences preferences, int version) {
            this.preferences = preferences;
            this.version = version;
        }

        @Override
        public void onUploadSuccess() {
            preferences.edit().putBoolean("patch_installed_reported_" + version, true).apply();
        }

        @Override
        public void onUploadFailure() {
            TinkerLog.w(TAG, "installed event of version " + version + " not sent");
        }
    }

    /** Removes the stored failed events once sent, keeping any stored after them. */
    public static final class FailedEventsReportCallback implements UploadListener {
        private final SharedPreferences preferences;
        private final String key;
        private final String events;

        public FailedEventsReportCallback(SharedPreferences preferences, String key, String events) {
            this.preferences = preferences;
            this.key = key;
            this.events = events;
        }

        @Override
        public void onUploadSuccess() {
            String stored = preferences.getString(key, "");
            if (stored.startsWith(events + ",")) {
                preferences.edit().putString(key, stored.substring(events.length() + 1)).apply();
            } else {
                preferences.edit().remove(key).apply();
            }
        }

        @Override
        public void onUploadFailure() {
            TinkerLog.w(TAG, "failed events " + key + " not sent, kept");
        }
    }
}
