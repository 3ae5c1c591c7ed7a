/*
 * Sends a single map or a list of maps to StrategyManager with a fixed version string and the
 * given type id and channel. Any Throwable is caught and its stack trace printed, so reporting
 * failures never reach the caller.
 */
package com.jd.sentry.report;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportHelper {
    public static void report(HashMap<String,String> reportData,String  typeId,String ch) {
        try {
        	com.jd.report.core.strategy.StrategyManager.getInstance().report(reportData,"1.8.8.14",typeId, ch);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static void report(ArrayList<HashMap<String,String>> reportData,String  typeId,String ch) {
        try {
        	com.jd.report.core.strategy.StrategyManager.getInstance().report(reportData,"1.8.8.14",typeId, ch);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
