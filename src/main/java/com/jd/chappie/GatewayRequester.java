/*
 * Lets callers supply their own gateway transport, which relaxes init's host and secret checks.
 */
package com.jd.chappie;

import java.util.Map;

import org.json.JSONObject;

public interface GatewayRequester {
    String sendRequest(String url, Map<String, Object> headerMap, JSONObject jsonParam);
}
