/*
 * Reports one or more named events and a patch version to the stats endpoint, then tells a
 * listener the outcome. The payload is the signed JSON from ServerRequest, with an events array of
 * {"name": ...} objects and patchVersion added. The common query params are sent alongside it.
 * Only a reply with code 0 counts as success; any other code, an unparsable reply or an exception
 * reports failure.
 */
package com.jd.chappie.server;

import com.jd.chappie.config.AppConfig;
import com.tencent.tinker.lib.util.TinkerLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件上报
 */
public final class EventUploader extends ServerRequest {

    /**
     * The single-name constructor wraps its name in a one-element array.
     */
    private String[] eventNames;
    private int patchVersion;

    public EventUploader(String eventName, int patchVersion) {
        this.eventNames = new String[]{eventName};
        this.patchVersion = patchVersion;
    }

    public EventUploader(String[] eventNames, int version) {
        this.eventNames = eventNames;
        this.patchVersion = version;
    }

    @Override
    protected String getEndpoint() {
        // A configured stats endpoint wins; a null or empty one falls back to the built-in name.
        return AppConfig.statsEndpoint != null && !AppConfig.statsEndpoint.isEmpty() ?
                AppConfig.statsEndpoint : "avatarHotfixStat";
    }

    public void reportEvents(UploadListener listener) {
        try {
            JSONObject data = ServerRequest.buildSignedJson();

            JSONArray array = new JSONArray();
            for (String eventName : this.eventNames) {
                JSONObject obj = new JSONObject();
                obj.put("name", eventName);
                array.put(obj);
            }

            data.put("events", array);
            data.put("patchVersion", patchVersion);

            String rawResult = AppConfig.getRequester().sendRequest(
                    getEndpoint(),
                    ServerRequest.buildQueryParams(),
                    data
            );

            TinkerLog.i("Chappie.UploadEventImpl", "report event result:" + rawResult);
            // An empty reply from the requester fails to parse and lands in the catch, so failure
            // is reported.
            JSONObject parsed = new JSONObject(rawResult);
            // A missing code reads as -1.
            int code = parsed.optInt("code", -1);

            if (code == 0) {
                // Returning here keeps onUploadFailure from also being called.
                listener.onUploadSuccess();
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        listener.onUploadFailure();
    }
}
