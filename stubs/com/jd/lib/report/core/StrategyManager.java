/*
 * Stand-in for JD's report library (com.jd.lib.report.core), which no registry serves: a record
 * that names its own typeId and chId goes the way of com.jd.report.core's reports.
 */
package com.jd.lib.report.core;

import java.util.HashMap;

public class StrategyManager {

    private static final StrategyManager instance = new StrategyManager();

    public static StrategyManager getInstance() {
        return instance;
    }

    public void report(HashMap<String, String> reportData, String sdkVersion) {
        com.jd.report.core.strategy.StrategyManager.getInstance()
                .report(reportData, sdkVersion, reportData.get("typeId"), reportData.get("chId"));
    }
}
