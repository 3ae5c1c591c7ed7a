package com.jd.sentry.strategy;

import android.app.Application;
import android.content.Context;

import com.jd.sentry.Sentry;
import com.jd.sentry.report.ReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One monitored item (typeId/chId of Configuration): its switch, read from the strategy that the
 * report core stores in the "shooter_strategyInfo" preferences, and its reports. An item the
 * strategy does not name is on; with no application nothing is on.
 */
public abstract class SentryStrategy {

    private final String typeId;
    private final String chId;

    protected SentryStrategy(String typeId, String chId) {
        this.typeId = typeId;
        this.chId = chId;
    }

    public boolean isEnabled() {
        return isOn(typeId + "-" + chId, true);
    }

    boolean isOn(String key, boolean defaultValue) {
        Application application = Sentry.getApplication();
        if (application == null) {
            return false;
        }
        String strategy = application.getSharedPreferences("shooter_strategyInfo", Context.MODE_PRIVATE)
                .getString("strategy", null);
        try {
            return strategy == null ? defaultValue : new JSONObject(strategy).optBoolean(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public void report(HashMap<String, String> reportData) {
        ReportHelper.report(reportData, typeId, chId);
    }

    public void reportAll(ArrayList<HashMap<String, String>> reportData) {
        ReportHelper.report(reportData, typeId, chId);
    }

    public void upload(ArrayList<HashMap<String, String>> reportData) {
        reportAll(reportData);
    }

    /** Called by the report core once it has stored a new strategy. */
    public void onStrategyChanged() {
    }
}
