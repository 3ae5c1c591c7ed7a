/*
 * Embeds a remote page in an MFragment and adds one button that scrolls the fragment's web view by
 * a random amount. The action-bar title comes from the launching intent's "title" extra and falls
 * back to a fixed label when that extra is absent or empty.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.web.IWebUIBinder;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.tencent.smtt.sdk.WebView;

import java.util.Random;

/**
 * 测试通过MFragment展示网页
 */
public class TestMFragmentActivity extends AppCompatActivity implements IWebUIBinder {

    private MFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.h5container.TestMFragmentActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_mfragment);
        // getStringExtra returns null when no extra was set. TextUtils.isEmpty treats null and ""
        // alike, so both fall back to the default title.
        String title = getIntent().getStringExtra("title");
        ((TextView)findViewById(R.id.actionbar_title)).setText(TextUtils.isEmpty(title)? "MFragment形式使用":title);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = new Bundle();

        bundle.putString("mUrl","https://www.iqiyi.com/");

        mFragment = MFragment.makeInstance(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.testContainer,mFragment).commit();

        findViewById(R.id.bt_m_ws).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is applied to the web view's first child rather than to the web view
                // itself.
                WebView webView = mFragment.getWebView();
                Random random = new Random();
                // Two draws are made: first a bound from 0 to 999, then a distance from 0 up to
                // that bound inclusive. For example, length 4 gives nextInt(5), a scroll of 0–4
                // pixels down.
                int length = random.nextInt(1000);
                // nextInt needs a positive bound; length may be 0
                webView.getChildAt(0).scrollBy(0, random.nextInt(length + 1));
            }
        });
    }


    /**
     * Both IWebUIBinder callbacks are empty here, so no JS interface is registered for this page.
     */
    @Override
    public void onBindUI() {

    }

    @Override
    public void onReceivedTitle(String title) {

    }
}
