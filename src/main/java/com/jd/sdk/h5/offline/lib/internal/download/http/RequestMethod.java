/*
 * HTTP methods with their wire names; only GET is treated as having no request body.
 */
package com.jd.sdk.h5.offline.lib.internal.download.http;

public enum RequestMethod {
    GET("GET"),
    POST("POST"),
    DELETE("DELETE");

    private final String value;

    RequestMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean allowsRequestBody() {
        return this != GET;
    }
}
