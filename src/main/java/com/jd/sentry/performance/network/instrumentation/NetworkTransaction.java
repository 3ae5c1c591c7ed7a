package com.jd.sentry.performance.network.instrumentation;

import java.util.HashMap;

/** A finished network record, as NetworkMetrics built it. */
public class NetworkTransaction {

    private final String url;
    private final String errorMessage;
    private final HashMap<String, String> reportData;

    NetworkTransaction(String url, String errorMessage, HashMap<String, String> reportData) {
        this.url = url;
        this.errorMessage = errorMessage;
        this.reportData = reportData;
    }

    public String getUrl() {
        return url;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** A copy, so reporters may add their own fields. */
    public HashMap<String, String> toReportData() {
        return new HashMap<String, String>(reportData);
    }
}
