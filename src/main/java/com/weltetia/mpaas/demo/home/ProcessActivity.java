/*
 * Shows a static page from the introduction layout under the process title, with a title-bar back
 * button that closes the screen.
 */
package com.weltetia.mpaas.demo.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

public class ProcessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the startup trace begins ahead of the base class
        // setup and the layout inflation.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.home.ProcessActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initTitleBar();
    }

    private void initTitleBar() {
        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.process_title);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the title-bar button through the activity's normal back handling.
                onBackPressed();
            }
        });
    }
}
