package com.weltetia.common.jdreactFramework.file;

import com.weltetia.common.jdreactFramework.log.ReactLog;

public class ReportUtil {
    /** Reports a plugin update step (101 begun, 102 done, 103 failed) through the React log. */
    public static void report(String code, String name, String value) {
        ReactLog.logInfo("report " + code + " " + name + " " + value);
    }
}
