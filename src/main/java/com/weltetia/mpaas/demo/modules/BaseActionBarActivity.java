/*
 * Base for demo screens that share a white status bar and a common action bar. Every
 * setContentView overload first inflates the layout, then colors the status bar, wires the back
 * button and sets the title. Subclasses supply only the title, through getModuleName.
 */
package com.weltetia.mpaas.demo.modules;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltetia.mpaas.demo.R;

public abstract class BaseActionBarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        // The super call must come first, because setupActionBar looks up views that exist only
        // once the layout is attached.
        super.setContentView(layoutResID);
        applyStatusBarColor();
        setupActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyStatusBarColor();
        setupActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBarColor();
        setupActionBar();
    }

    private void applyStatusBarColor(){
        StatusBarUtil2.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorWhite), true);
    }

    /**
     * The content layout must contain actionbar, actionbar_back and actionbar_title; otherwise
     * findViewById returns null and these calls throw.
     */
    private void setupActionBar(){

        findViewById(R.id.actionbar).setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ImageView backView = findViewById(R.id.actionbar_back);
        // Image tint lists exist only from API 21, so older devices keep the icon's own color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.fg_black)));
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActionBarActivity.this.finish();
            }
        });
        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getModuleName());
        titleView.setTextColor(getResources().getColor(R.color.fg_black));
    }

    /** Title shown in the action bar. */
    public abstract String getModuleName();
}
