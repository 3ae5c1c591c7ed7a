package com.weltetia.common.jdreactFramework.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the framework's HTTP requests: the app code sent in every body and the headers of
 * every request.
 */
public class ReactConfig {
    public static String appCode = "";

    public static Map<String, String> requestConfig = new HashMap<>();

    /** Dex paths are not opened in this app, so meta data requests go to the server. */
    public static boolean openDexPath() {
        return false;
    }
}
