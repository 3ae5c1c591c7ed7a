/*
 * Lets the user edit HTML source in a text field and render it in an MFragment. The field starts
 * with defaultHtml, and each tap on the load button passes the field's current text to
 * mFragment.loadData. The fragment is created with an empty arguments bundle, so it is given no
 * start URL.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.web.IWebUIBinder;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

/**
 * 加载网页源码的示例代码
 */
public class TestMFragmentLoadSourceActivity extends AppCompatActivity implements IWebUIBinder {
    /**
     * Sample markup prefilled into the editor. It holds a title and one link, so loading it shows
     * both rendered text and a navigable anchor.
     */
    private String defaultHtml = "<html><head><title>Test</title></head><body>测试内容<p><a " +
            "href='http://www.shop.example'>跳转</a></p></body></html>";
    private MFragment mFragment;

    private EditText sourceInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.h5container.TestMFragmentLoadSourceActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_mfragment_load_source);
        ((TextView)findViewById(R.id.actionbar_title)).setText("加载html源码示例");
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sourceInput = findViewById(R.id.et_data);

        sourceInput.setText(defaultHtml);

        // The empty bundle has no "mUrl" key, unlike the other MFragment demos, so content comes
        // only from loadData.
        mFragment = MFragment.makeInstance(new Bundle());

        getSupportFragmentManager().beginTransaction().add(R.id.testContainer,mFragment).commit();

        findViewById(R.id.load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so edits made after onCreate are what get
                // rendered; an empty field is passed as an empty string.
                mFragment.loadData(sourceInput.getText().toString());
            }
        });
    }


    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onBindUI() {

    }
}
