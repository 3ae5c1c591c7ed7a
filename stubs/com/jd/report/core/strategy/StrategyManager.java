/*
 * Stand-in for JD's report core (com.jd.report.core), which no registry serves: a report (one
 * record or a list) goes, with the app's identity from the APM core's InitConfig, as one JSON
 * message to the report server's shooter/report, on a background thread. Without an initialized
 * APM core there is no server, and reports are dropped.
 */
package com.jd.report.core.strategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StrategyManager {

    private static final StrategyManager instance = new StrategyManager();
    private final Executor sender = Executors.newSingleThreadExecutor();

    public static StrategyManager getInstance() {
        return instance;
    }

    public void report(HashMap<String, String> reportData, String sdkVersion, String typeId, String chId) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        list.add(reportData);
        report(list, sdkVersion, typeId, chId);
    }

    public void report(ArrayList<HashMap<String, String>> reportData, String sdkVersion, String typeId, String chId) {
        final com.jd.apm.sdk.core.StrategyManager apm = com.jd.apm.sdk.core.StrategyManager.getInstance();
        if (!apm.isInitialized() || reportData == null || reportData.isEmpty()) {
            return;
        }
        final JSONObject message = new JSONObject();
        try {
            String[] identity = apm.getConfig().identity();
            for (int i = 0; i < identity.length; i += 2) {
                message.put(identity[i], identity[i + 1]);
            }
            message.put("sdkVersion", sdkVersion).put("typeId", typeId).put("chId", chId);
            JSONArray data = new JSONArray();
            for (HashMap<String, String> record : reportData) {
                data.put(new JSONObject(record));
            }
            message.put("data", data);
        } catch (JSONException e) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    apm.request("shooter/report", message.toString());
                } catch (IOException e) {
                    android.util.Log.e("ReportCore", "report not sent: " + e);
                }
            }
        });
    }
}
