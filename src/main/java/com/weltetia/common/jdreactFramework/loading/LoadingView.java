/*
 * Indeterminate spinner, 34 dp square and centred through RelativeLayout params, so it expects a
 * RelativeLayout parent; the logo drawable sits behind the progress drawable.
 */
package com.weltetia.common.jdreactFramework.loading;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltetia.common.res.R;

/**
 * 默认的加载 view，只是个 progress
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    /**
     * 160 dpi is Android's baseline density, at which one dp equals one pixel.
     */
    private static float DENSITY = 160.0F;

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(34f), dpToPx(34f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.jdreact_load_logo);
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.jdreact_progress_small));
        setIndeterminate(true);
    }

    public int dpToPx(float dp) {
        // Example: at 480 dpi, 34 dp gives 34 × 480 / 160 = 102, plus 0.5 rounds to 102 px.
        return (int) (dp * getResources().getDisplayMetrics().densityDpi / DENSITY + 0.5f);
    }
}
