/*
 * Lists every system grouped by category. It shows a vertical list from
 * UIConfig.getSystemCategories, and CategoryAdapter gives each category row its own grid of
 * systems. The title-bar back button closes the screen.
 */
package com.weltetia.mpaas.demo.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.UIConfig;

public class SystemsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the trace covers the base class setup as well.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.home.SystemsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systems);
        initViews();
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.system_title));
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView categoryRecycler = findViewById(R.id.system_category_recycler);
        // Categories stack vertically; the column layout lives in each row's nested grid set up by
        // CategoryAdapter.
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        categoryRecycler.setAdapter(new CategoryAdapter(UIConfig.getSystemCategories()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
