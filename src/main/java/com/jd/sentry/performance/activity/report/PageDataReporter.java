/*
 * Adds identity fields and a metrics label to a page's metric map and hands it to StrategyManager
 * for upload. Null or empty data, a null session, and an unknown metrics type are each logged as
 * errors and dropped.
 */
package com.jd.sentry.performance.activity.report;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.activity.core.ActivitySession;
import com.jd.sentry.performance.block.util.TimeUtil;
import com.jd.sentry.util.Log;

import java.util.HashMap;

/**
 * 页面数据上报
 * 
 */
public final class PageDataReporter {

    /**
     * Changes the caller's map in place. Types 1 to 4 map to common, singleFrame, fps and sample,
     * so ActivityReportTask's type 1 is sent as "common".
     */
    public static void report(int metricsType, ActivitySession session, HashMap<String, String> pageData) {
        if (pageData == null || pageData.isEmpty()) {
            Log.e("PageDataReporter", "page data is null or empty.");

            return;
        }

        if (session == null) {
            Log.e("PageDataReporter", "session data shoudn't be null");

            return;
        }

        // 保存会话标识ID的数据
        pageData.put("typeId", Configuration.MODULE_ACTIVITY);
        pageData.put("chId", Configuration.ITEM_ACTIVITY);
        pageData.put("occurTime", TimeUtil.getOccurTime());
        pageData.put("pageName", session.pageName);
        pageData.put("sessionId", session.getSessionId());

        String metrics;
        // The identity fields are already in the map by this point, so an unknown type leaves them
        // there while nothing is sent.
        if (1 == metricsType) {
            metrics = "common";

        } else if (2 == metricsType) {
            metrics = "singleFrame";

        } else if (3 == metricsType) {
            metrics = "fps";

        } else if (4 == metricsType) {
            metrics = "sample";

        } else {
            Log.e("PageDataReporter", "unknown metrics type");

            return;
        }
        pageData.put("metrics", metrics);
        Log.d("report data : " + pageData.toString());

        com.jd.report.core.strategy.StrategyManager.getInstance().report(pageData,"1.8.8.14",
        		Configuration.MODULE_ACTIVITY, Configuration.ITEM_ACTIVITY);
    }
}
