/*
 * Loads the URL from the intent into a JavaScript-enabled WebView, shows each page's title in the
 * action bar, and walks back through the WebView history before closing.
 */
package com.weltetia.mpaas.demo.common.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltetia.mpaas.demo.R;

/**
 * Shows the page of extra "url", under the title bar unless extra "showActionBar" is false.
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The bar shows unless the extra is explicitly false.
        findViewById(R.id.actionbar).setVisibility(
                getIntent().getBooleanExtra("showActionBar", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> onBackPressed());
        final TextView titleView = findViewById(R.id.actionbar_title);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is set even when the bar is hidden.
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
