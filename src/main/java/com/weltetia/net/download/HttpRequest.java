/*
 * A builder: url, action, config and body set fields that enqueue combines into one POST, and the
 * same object can be enqueued again. HttpUrl.get throws IllegalArgumentException on the caller's
 * thread when url is not a valid http or https URL. Results arrive on OkHttp's background thread.
 */
package com.weltetia.net.download;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A JSON POST to url?action=<action> with the configured headers; the answer's text goes to the
 * callback, a failed call or an HTTP error to onFailure.
 */
public class HttpRequest {
    /**
     * One client for the package, so both classes share its connection pool and dispatcher.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    private String url;
    private String action;
    private Map<String, String> headers;
    private String body;

    public interface ResponseCallback {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, String result);
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest action(String action) {
        this.action = action;
        return this;
    }

    public HttpRequest config(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest body(String body) {
        this.body = body;
        return this;
    }

    public void enqueue(final ResponseCallback callback) {
        Request.Builder request = new Request.Builder()
                .url(HttpUrl.get(url).newBuilder().addQueryParameter("action", action).build())
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces an earlier value of the same name, so each map key yields
                // exactly one header.
                request.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    // isSuccessful means a 2xx code; a 404 reaches onFailure as "HTTP 404", so the
                    // callback never sees an error body.
                    if (r.isSuccessful()) {
                        // string reads the whole body into memory; try-with-resources closes the
                        // response after the callback returns.
                        callback.onResponse(call, r.body().string());
                    } else {
                        callback.onFailure(call, new IOException("HTTP " + r.code()));
                    }
                }
            }
        });
    }
}
