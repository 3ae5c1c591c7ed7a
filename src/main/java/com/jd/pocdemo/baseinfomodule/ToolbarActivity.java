/*
 * Base activity that gives subclasses a uniform header. After any setContentView overload inflates
 * the layout, it colors the status bar with dark icons and wires the custom action bar found in
 * that layout. Subclasses supply the title through getModuleName, which is called inside
 * setContentView, so it must work at that point in onCreate.
 */
package com.jd.pocdemo.baseinfomodule;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ToolbarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Styling runs after super because setupActionBar looks up views in the just-inflated
        // layout.
        setStatusBar();
        setupActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setStatusBar();
        setupActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setStatusBar();
        setupActionBar();
    }

    private void setStatusBar() {
        StatusBarUtil2.setStatusBarColor(getWindow(), getResources().getColor(R.color.baseinfomodule_statusbar_bg), true);
    }

    private void setupActionBar() {
        // The content layout must contain actionbar, actionbar_back and actionbar_title; otherwise
        // findViewById returns null and these calls throw.
        View actionBarView = findViewById(R.id.actionbar);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.baseinfomodule_actionbar_bg));
        ImageView back = findViewById(R.id.actionbar_back);
        // Image tint lists need API 21, so older versions keep the icon's own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.baseinfomodule_actionbar_title)));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.actionbar_title);
        textView.setText(getModuleName());
        textView.setTextColor(getResources().getColor(R.color.baseinfomodule_actionbar_title));
    }

    public abstract String getModuleName();

}
