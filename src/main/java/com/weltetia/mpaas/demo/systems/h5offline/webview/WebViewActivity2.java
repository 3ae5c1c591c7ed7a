/*
 * Minimal screen that records a start-up trace point and inflates the same web view layout as
 * WebViewActivity, but it configures no client and loads no URL.
 */
package com.weltetia.mpaas.demo.systems.h5offline.webview;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

public class WebViewActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.h5offline.webview.WebViewActivity2");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
    }
}
