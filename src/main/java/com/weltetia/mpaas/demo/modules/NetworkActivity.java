/*
 * Network demo screen with two buttons that send a POST and a GET to fixed test URLs through the
 * shared NetworkClient. Each result appears in that request's own response view. Both callbacks
 * build text from the exception or the response summary, close any response, and pass the text to
 * the main thread for display.
 */
package com.weltetia.mpaas.demo.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.android.network.NetworkClient;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NetworkActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.NetworkActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);

        postRequestView = findViewById(R.id.tv_request_post);
        // This label shows the same URL the POST handler calls, so the two must change together.
        postRequestView.setText("request -> https://httpbin.org/post");
        postButton = findViewById(R.id.btn_post);
        postResponseView = findViewById(R.id.tv_response_post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one parameter, key body, whose value is an empty JSON object string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("body", "{}");
                NetworkClient.getInstance().post("https://httpbin.org/post", params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The failure text is the exception's string form. The callback may arrive
                        // off the main thread, so the view is updated through runOnUiThread.
                        final String responseText = "response -> " + e;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postResponseView.setText(responseText);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Shows the Response summary from toString (protocol, code, message, URL),
                        // not the body, which is never read. Closing releases the response's
                        // resources.
                        final String responseText = "response -> " + response;
                        response.close();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postResponseView.setText(responseText);
                            }
                        });
                    }
                });
            }
        });

        getRequestView = findViewById(R.id.tv_request_get);
        getRequestView.setText("request -> https://httpbin.org/get");
        getButton = findViewById(R.id.btn_get);
        getResponseView = findViewById(R.id.tv_response_get);
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the POST handler, but with no parameter map.
                NetworkClient.getInstance().get("https://httpbin.org/get", null, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        final String responseText = "response -> " + e;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getResponseView.setText(responseText);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        final String responseText = "response -> " + response;
                        response.close();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getResponseView.setText(responseText);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Set in onCreate once the layout is inflated; the click callbacks read the response views
     * later.
     */
    private TextView postRequestView;
    private Button postButton;
    private TextView postResponseView;

    private TextView getRequestView;
    private Button getButton;
    private TextView getResponseView;

    @Override
    public String getModuleName() {
        return getResources().getString(R.string.networkmodule_name);
    }
}
