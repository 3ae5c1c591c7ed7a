/*
 * Shows a placeholder screen. After recording the create start in the startup trace, it inflates
 * the layout, fills the custom action bar title from the "title" intent extra, wires the back
 * button and sets a fixed notice as the body text.
 */
package com.weltetia.mpaas.demo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

public class ExampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.ExampleActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_example);

        // ActionBar
        String title = getIntent().getStringExtra("title");
        TextView tv = findViewById(R.id.actionbar_title);
        // A missing or empty extra falls back to a fixed title literal.
        tv.setText(TextUtils.isEmpty(title) ? "标题" : title);

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 业务
        TextView textView = findViewById(R.id.text_view);
        textView.setText("该组件尚未接入");
    }
}
