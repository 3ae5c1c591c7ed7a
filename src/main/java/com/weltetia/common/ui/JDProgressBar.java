/*
 * An indeterminate progress spinner that sizes itself to 34 by 34 dp, centered in a RelativeLayout
 * parent, with a logo background and a small progress drawable. After styling, it calls onShow
 * once if ShapeConfig reports being enabled. onShow is public with an empty body, so any effect
 * comes from an override.
 */
package com.weltetia.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jd.lib.un.basewidget.R;
import com.jd.lib.un.config.ShapeConfig;
import com.weltetia.common.ScreenUtils;

public class JDProgressBar extends ProgressBar {
    private ShapeConfig shapeConfig;

    public JDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
        initLoader();
    }

    private void applyStyle(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 34.0F), ScreenUtils.dip2px(context, 34.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setBackgroundResource(R.drawable.load_logo);
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_small));
        setIndeterminate(true);
    }

    private void initLoader(){
        shapeConfig = ShapeConfig.getInstance();
        if(shapeConfig.isEnabled()) {
            onShow();
        }
    }

    public void onShow() {

    }
}
