/*
 * Starts an update request with execute and takes its response text through onResponse.
 */
package com.jd.sdk.h5.offline.lib.provider;

public interface RequestUpdateProvider {
    void execute();

    void onResponse(String response);
}
