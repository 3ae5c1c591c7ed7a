/*
 * Demo screen that opens other screens through the router. One button routes to a full scheme URL
 * with a bundle of extras, one routes to the same URL without extras, and one routes to a bare
 * path. The action bar title comes from a string resource, and its back button runs the normal
 * back handling.
 */
package com.weltetia.mpaas.demo.modules.jdrouter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.amon.router.JDRouter;
import com.weltetia.mpaas.demo.R;

public class RouterTestActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the start of onCreate for startup tracing before super.onCreate runs, keyed by the
        // class's full name written as a string.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.jdrouter.RouterTestActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_test);
        setupButtons();
    }


    private void setupButtons() {
        TextView titleTv = findViewById(R.id.actionbar_title);
        titleTv.setText(getResources().getString(R.string.router_first_activity));
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The bundle is built once and reused for every click of the first button, so each
        // navigation carries testkey=teststring.
        final Bundle params = new Bundle();
        params.putString("testkey", "teststring");

        findViewById(R.id.first_switch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JDRouter.build(RouterTestActivity.this, "testscheme://testhost/router/RouterActivity")
                        .putExtras(params)
                        .navigation();

            }
        });
        findViewById(R.id.first_switch_noparams_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target as above, but no extras are attached.
                JDRouter.build(RouterTestActivity.this, "testscheme://testhost/router/RouterActivity")
                        .navigation();
            }
        });

        findViewById(R.id.first_switch_other_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This target is a path with no scheme or host, unlike the two URL targets above.
                JDRouter.build(RouterTestActivity.this, "/router/RouterOtherActivity")
                        .navigation();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
