package com.weltetia.sdk.jdcrashreport;

import java.util.LinkedHashMap;

/**
 * Asked for extra fields while a report is built.
 */
public interface CrashHandleCallback {
    LinkedHashMap<String, String> appendExtraData(String exceptionType, String stackInfo);
}
