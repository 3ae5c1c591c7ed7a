/*
 * Collects startup timing data and sends it at most once per instance. If a saved upload strategy
 * is found in shared preferences, upload() sends the data through the configured startup strategy,
 * or just clears it when startup timing is disabled. If no strategy is saved, the data is held in
 * pendingData until uploadPending sends it. The data is a PerfSettings summary followed by each
 * PerfManager item with a positive duration.
 */
package com.jd.sentry.report.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.startup.PerfManager;
import com.jd.sentry.performance.startup.PerfSettings;
import com.jd.sentry.performance.startup.StartUpItem;
import com.jd.sentry.util.Log;
import com.jd.sentry.util.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartUpUploader {

	public static final String TAG = "a";
	/**
	 * Set before any work, so even an early return or an exception blocks a second attempt.
	 */
	private boolean uploaded = false;
	private ArrayList<HashMap<String, String>> pendingData;

	/**
	 * The whole method is synchronized, which makes creation single-threaded. The other methods
	 * are not synchronized.
	 */
	public static synchronized StartUpUploader getInstance() {
		if (instance == null) {
			instance = new StartUpUploader();
		}
		return instance;
	}

	private static StartUpUploader instance;

	
	/**
	 * The summary comes first, and null is returned when there is no summary. Items A at 120 ms
	 * and B at 0 ms give the list summary, A.
	 */
	private ArrayList<HashMap<String, String>> collectData() {
		String sessionId = SessionUtil.getSessionId();
		HashMap<String, String> reportData = new PerfSettings().buildReportData(sessionId);
		if (reportData == null) {
			return null;
		}

		ArrayList<HashMap<String, String>> alReportData = new ArrayList<HashMap<String, String>>();
		alReportData.add(reportData);

		for (Map.Entry<String, StartUpItem> entry : PerfManager.getInstance().getItems().entrySet()) {
			StartUpItem item = entry.getValue();
			if (item.duration <= 0l) {
				continue;
			}

			alReportData.add(item.toReportData(sessionId));
		}
		return alReportData;
	}
	
	/**
	 * False when the config has no application, because there is nothing to read preferences from.
	 */
	private boolean hasStrategy(){
		 if (Sentry.getSentryConfig().getApplication() != null) {
            SharedPreferences sp = Sentry.getSentryConfig().getApplication().getSharedPreferences("shooter_strategyInfo", Context.MODE_PRIVATE);
           return sp.contains("strategy");
			}
		 	return false;
	}

	public void upload() {
		try {
			if (uploaded) {
				return;
			}

			uploaded = true;
			if(hasStrategy()){
				if (!Sentry.getSentryConfig().isEnableStartUpTime()) {
					// With startup timing off, the collected items are thrown away without being
					// sent.
					PerfManager.getInstance().clear();
					return;
				}
				ArrayList<HashMap<String, String>> alReportData = collectData();
				 if (Log.LOGSWITCH) {
	                    Log.d("online upload " + " StartUp data ..." + alReportData);
	                }
				// A null result returns before the clear below, so the PerfManager items stay.
				if(alReportData==null||alReportData.size()<=0){
					return ;
				}
				Sentry.getSentryConfig().getStartUpStratety().upload(alReportData);
			}else{

				ArrayList<HashMap<String, String>> alReportData = collectData();
				 if (Log.LOGSWITCH) {
	                    Log.d("mo local strategy online upload " + " StartUp data ..." + alReportData);
	                }
				if(alReportData==null||alReportData.size()<=0){
					return ;
				}
				// Held for uploadPending, which is the only way this data gets sent.
				pendingData=alReportData;
			}
			// Reached only after a send or after storing the data for later.
			PerfManager.getInstance().clear();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the stored data only when it exists and startup timing is enabled.
	 */
	public void uploadPending(){
		if(pendingData==null||pendingData.size()<=0){
			return;
		}
		if (!Sentry.getSentryConfig().isEnableStartUpTime()) {
			return;
		}
		Sentry.getSentryConfig().getStartUpStratety().upload(pendingData);
	}

}
