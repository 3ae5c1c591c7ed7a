/*
 * Sends a report request with the given parameters and answers through ResponseListener with the
 * response text or an error.
 */
package com.jd.sdk.h5.offline.lib.provider;

import java.util.HashMap;

public interface RequestReportProvider {
    void execute(HashMap<String, Object> params, ResponseListener listener);

    interface ResponseListener {
        void onSuccess(String response);

        void onFailure(String error);
    }
}
