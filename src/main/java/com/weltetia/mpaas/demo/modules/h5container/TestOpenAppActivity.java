/*
 * Receives a deep-link intent and displays its parts. showIntentData reads the intent's data URI
 * and writes its scheme, host and first path segment to both the log and a text view. Any
 * exception while doing so, including a missing URI or one with no path segments, is printed, and
 * the text view is then not updated.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

/**
 *测试H5调起App
 */
public class TestOpenAppActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.h5container.TestOpenAppActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_open_app);
        TextView tvData = findViewById(R.id.tv_data);
        showIntentData(tvData);
    }

    private void showIntentData(TextView tvData) {
        // getData returns null when the activity starts without a URI. The resulting exception is
        // caught below.
        Uri intentUri = getIntent().getData();

        try {

            StringBuilder sb = new StringBuilder();

            sb.append("接收的数据:").append("\n");

            //获取scheme
            String scheme = intentUri.getScheme();
            sb.append("Scheme: ").append(scheme).append("\n");
            //获取host
            String host = intentUri.getHost();
            sb.append("host: ").append(host).append("\n");

            //获取路径的第一段
            String params = intentUri.getPathSegments().get(0);

            sb.append("params: ").append(params);

            Log.e("OpenApp", sb.toString());

            tvData.setText(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
