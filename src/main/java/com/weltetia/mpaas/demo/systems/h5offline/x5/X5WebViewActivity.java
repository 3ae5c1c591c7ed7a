/*
 * Hosts an X5 WebView that loads the address passed in the launching intent's "url" extra.
 * onCreate inflates the layout and binds the view. It then calls initWebView, which enables
 * JavaScript, attaches an OfflineX5WebViewClient and starts the load. initWebView needs webView to
 * be assigned already.
 */
package com.weltetia.mpaas.demo.systems.h5offline.x5;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sdk.h5.offline.lib.webview.OfflineX5WebViewClient;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebviewInstrumentation;
import com.weltetia.mpaas.demo.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The class name is a literal and must be edited by hand if the class moves. It is
        // recorded before super.onCreate and any other setup.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.h5offline.x5.X5WebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        webView = findViewById(R.id.x5_webview);
        setTitle("腾讯X5加载离线包");
        initWebView();
    }

    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        OfflineX5WebViewClient client = new OfflineX5WebViewClient();
        // The client goes through the instrumentation helper together with the view instead of
        // being set on the view directly.
        ShooterX5WebviewInstrumentation.setWebViewClient(webView, client);
        String url = getIntent().getStringExtra("url");
        // A missing or empty extra leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

}
