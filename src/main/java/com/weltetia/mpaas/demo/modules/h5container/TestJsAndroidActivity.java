/*
 * Shows a bundled HTML page inside an MFragment and exercises calls in both directions. Four
 * buttons run JavaScript functions in the page through loadJs, with zero, one or three string
 * arguments. onBindUI registers ToastJsInterface so that page script can call back into Java.
 * mFragment is created in onCreate and shared by the button handlers and onBindUI.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.android.webview.ui.MFragment;
import com.jd.android.webview.web.IWebUIBinder;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

/**
 * IWebUIBinder supplies the onReceivedTitle and onBindUI callbacks implemented below.
 */
public class TestJsAndroidActivity extends AppCompatActivity implements IWebUIBinder {
    private MFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.h5container.TestJsAndroidActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_js_native);
        ((TextView)findViewById(R.id.actionbar_title)).setText("JS与Android交互");
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = new Bundle();

        // The start page is passed to the fragment under the "mUrl" argument key, the same key the
        // other MFragment demos use.
        bundle.putString("mUrl","file:///android_asset/h5container/test_js_android.html");

        mFragment = MFragment.makeInstance(bundle);

        // commit schedules the transaction rather than running it at once; the handlers below
        // touch mFragment only when tapped.
        getSupportFragmentManager().beginTransaction().add(R.id.testContainer,mFragment).commit();

        findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.loadJs("javascript:callByAndroid()");
            }
        });

        findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each string argument is wrapped in escaped double quotes to form a JS string
                // literal, which builds javascript:callByAndroidOneParam("你好").
                mFragment.loadJs("javascript:callByAndroidOneParam("+ "\"" + "你好" + "\"" + ")");
            }
        });

        findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.loadJs("javascript:callByAndroidMoreParams(\"one\",\"two\",\"three\")");
            }
        });

        findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.loadJs("javascript:callByAndroidInteraction("+ "\"" + "你好js" + "\"" + ")");
            }
        });
    }


    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onBindUI() {
        // Registers ToastJsInterface, whose getName returns "OBJ", so that page script can reach
        // its @JavascriptInterface method.
        mFragment.addJavascriptInterface(new ToastJsInterface());

    }



}
