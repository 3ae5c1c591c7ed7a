/*
 * Builds, signs and sends one gateway POST and reports the outcome through ApiCallback. execute
 * reads the gateway settings, serialises params to JSON, signs them with hmacSha256, builds the
 * URL and form body, then opens the connection, writes the form and reads the status and text.
 * Every exception ends in onError, and a response that was opened is closed in the finally block.
 */
package com.jd.sdk.h5.offline.lib.internal.network;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.BentleyConfig;
import com.jd.sdk.h5.offline.lib.internal.download.http.HttpRequest;
import com.jd.sdk.h5.offline.lib.internal.download.http.RequestMethod;
import com.jd.sdk.h5.offline.lib.internal.download.http.Response;
import com.jd.sdk.h5.offline.lib.internal.download.http.UrlConnectionTransport;
import com.jd.sdk.h5.offline.lib.internal.download.util.IoUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One call of the gateway (BentleyConfig.GateWaySignInfo), made on the calling thread:
 * POST {baseUrl}{functionId}?appid={appId}&t={millis}&sign={sign} with the form field
 * body={params as JSON}. sign is the hex HMAC-SHA256, keyed with secretKey, of the appid value, the
 * t value and the body, in that order (sorted by name), joined by '&'.
 */
public class ApiRequest {

    private final String functionId;
    private final HashMap<String, String> headers;
    private final HashMap<String, Object> params;
    private final ApiCallback callback;

    public ApiRequest(String functionId, HashMap<String, String> headers, HashMap<String, Object> params,
                      ApiCallback callback) {
        this.functionId = functionId;
        this.headers = headers;
        this.params = params;
        this.callback = callback;
    }

    /**
     * A 200 answer goes to onSuccess with its body; anything else, or a failure, to onError.
     */
    public void execute() {
        Response response = null;
        try {
            // Read on each call, so a change to the gateway settings applies to the next request.
            BentleyConfig.GateWaySignInfo signInfo = Bentley.getInstance().getBentleyConfig().getGateWaySignInfo();
            String body = new JSONObject(params).toString();
            String t = String.valueOf(System.currentTimeMillis());
            // One timestamp t goes into both the signed text and the URL, so the two always match;
            // for appId "app1", t "1000" and params {k=1} the signed text is app1&1000&{"k":1}.
            String sign = hmacSha256(signInfo.appId + "&" + t + "&" + body, signInfo.secretKey);
            // Only appid is URL-encoded; t is digits and sign is lowercase hex, so they need no
            // encoding, and functionId is appended as given.
            String url = signInfo.baseUrl + functionId + "?appid=" + URLEncoder.encode(signInfo.appId, "UTF-8")
                    + "&t=" + t + "&sign=" + sign;
            // The whole JSON is URL-encoded as the value of a single form field; the same bytes
            // are set as the body for its length and written after execute.
            byte[] form = ("body=" + URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8");

            HttpRequest request = new HttpRequest(url, RequestMethod.POST);
            request.setBody(form);
            request.getHeaders().replace("Content-Type", "application/x-www-form-urlencoded");
            // Caller headers are set after Content-Type, and Headers matches names
            // case-insensitively, so a caller header named content-type in any case lands on the
            // same entry.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.getHeaders().replace(header.getKey(), header.getValue());
            }
            response = new UrlConnectionTransport().execute(request);
            // The body has to be written before getResponseCode, because asking for the status
            // sends the request.
            response.getOutputStream().write(form);
            int code = response.getResponseCode();
            // The text is read before the status is checked, so a non-200 answer carries its body,
            // or an empty one, into the error message.
            String text = IoUtils.readString(response.getInputStream());
            if (code == 200) {
                callback.onSuccess(text);
            } else {
                callback.onError("HTTP " + code + " " + text);
            }
        } catch (Throwable e) {
            // Throwable is caught, so missing settings, signing failures and I/O errors all reach
            // onError as the throwable's string.
            callback.onError(String.valueOf(e));
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static String hmacSha256(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
            // %02x gives two lowercase hex digits per byte and prints a negative byte such as -1
            // as ff, so the 32-byte MAC becomes 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
