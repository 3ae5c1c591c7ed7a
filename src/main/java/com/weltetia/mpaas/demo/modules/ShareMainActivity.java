/*
 * Share demo screen that extends AppCompatActivity rather than BaseActionBarActivity, so it wires
 * its own action bar. The title comes from the launching intent, and one button shares a fixed
 * ShareInfo through ShareUtil.
 */
package com.weltetia.mpaas.demo.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.share.ShareInfo;
import com.weltetia.common.utils.ShareUtil;
import com.weltetia.mpaas.demo.R;

public class ShareMainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.ShareMainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_main);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.actionbar_title)).setText(TextUtils.isEmpty(title) ? "分享" : title);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareMainActivity.this.onBackPressed();
            }
        });

        setupShareButton();
    }

    private void setupShareButton() {
        findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed share payload: page link, title, summary, image link and a final tag
                // string. ShareUtil is configured only in AppInitializerImpl.onCreate, which runs
                // only after privacy consent.
                ShareInfo shareContent = new ShareInfo(
                        "http://m.shop.example/",
                        "分享的标题",
                        "分享的内容摘要",
                        "http://img.shop.example/lib/img/e/logo-201305.png",
                        "webshare");
                shareContent.setChannels("CopyURL");
                ShareUtil.share(ShareMainActivity.this, shareContent);

            }
        });
    }
}
