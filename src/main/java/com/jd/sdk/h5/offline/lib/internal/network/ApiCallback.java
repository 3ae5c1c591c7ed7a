/*
 * Receives a gateway call's result: the response text, or an error message.
 */
package com.jd.sdk.h5.offline.lib.internal.network;

public interface ApiCallback {
    void onSuccess(String response);

    void onError(String errorMsg);
}
