/*
 * Shows offline packages in a platform WebView: the JavaScript-enabled view gets an
 * OfflineWebViewClient through the instrumentation helper and loads the url extra if there is one.
 * It also serves HTML file inputs on API 21+. onShowFileChooser stores the page's callback and
 * starts the chooser with request code 100, and onActivityResult hands the parsed result back and
 * clears the field, so at most one chooser request is pending at a time.
 */
package com.weltetia.mpaas.demo.systems.h5offline.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sdk.h5.offline.lib.webview.OfflineWebView;
import com.jd.sdk.h5.offline.lib.webview.OfflineWebViewClient;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.weltetia.mpaas.demo.R;

public class WebViewActivity extends AppCompatActivity {
    /**
     * The page's pending file-chooser callback; it is non-null only between a chooser launch and
     * its result, and each stored callback is completed once, with either a result or null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    WebView webView;
    private ValueCallback<Uri> uploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.h5offline.webview.WebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns on remote debugging of web contents in this process; it is guarded because the
            // API exists only from API 19.
            OfflineWebView.setWebContentsDebuggingEnabled(true);
        }
        setTitle("原生WebView加载离线包");
        setupWebView();
    }

    public void setupWebView() {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSavePassword(false);
        OfflineWebViewClient mWebViewClient = new OfflineWebViewClient();
        // The offline client is passed to the instrumentation helper together with the view rather
        // than set on the view directly.
        ShooterWebviewInstrumentation.setWebViewClient(webView, mWebViewClient);

        webView.setWebChromeClient(new WebChromeClient() {

            //For Android 5.0
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // Cancel any pending file chooser callback
                if (WebViewActivity.this.filePathCallback != null) {
                    // An earlier request still waiting is completed with null, which ends it as
                    // cancelled before the new callback replaces it.
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                    WebViewActivity.this.filePathCallback = null;
                }

                WebViewActivity.this.filePathCallback = filePath;

                // The chooser intent is built from the page input's own parameters, such as
                // accepted types.
                Intent chooserIntent = fileChooserParams.createIntent();

                try {
                    // Request code 100 must match the check in onActivityResult, or the stored
                    // callback is never completed.
                    startActivityForResult(chooserIntent, 100);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // Returning false tells the WebView no chooser was shown; clearing the field
                    // keeps onActivityResult from using the callback later.
                    WebViewActivity.this.filePathCallback = null;
                    Toast.makeText(WebViewActivity.this.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

        });

        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the view blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Results for other request codes are ignored on API 21+.
            if (requestCode == 100) {
                if (this.filePathCallback == null) {
                    return;
                }
                // parseResult yields null when the user cancels or the result is not OK, and
                // otherwise the chosen URIs; clearing the field afterwards lets the next chooser
                // start fresh.
                this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                this.filePathCallback = null;
            }

        }
        else{
            if (requestCode == 2) {
                if (uploadMessage == null)
                    return;
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
            else
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }

    }
}
