/*
 * A dialog that cannot be cancelled by touching outside it. Its button, message, title, close and
 * input views are public fields that the caller fills in after setContentView, as DialogFactory
 * does. The static create method picks a theme from the shared ShapeConfig, and onCreate, which
 * runs on the first show, recolours the assigned views from that same config. Views must therefore
 * be assigned before show for the theme to reach them. show skips finishing activities, sets
 * keyboard behaviour from whether inputEditText is set, and then hands the dialog to
 * DialogOverlay.
 */
package com.weltetia.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jd.lib.un.basewidget.R;
import com.jd.lib.un.basewidget.widget.watermark.DialogOverlay;
import com.jd.lib.un.config.ShapeConfig;

public class CommonDialog extends Dialog {

    public Button positiveButton;
    public Button negativeButton;
    public TextView messageView;
    public TextView titleView;
    public ImageButton closeButton;
    public EditText inputEditText;
    /**
     * This field is static and assigned only in create. A dialog built directly with a constructor
     * themes itself from whatever the most recent create call stored, or not at all if create has
     * never run.
     */
    private static ShapeConfig sdkConfig;


    public CommonDialog(Context context) {
        super(context, R.style.JD_Dialog_Common);
        this.setCanceledOnTouchOutside(false);
    }

    public static CommonDialog create(Context context) {
        CommonDialog.sdkConfig = ShapeConfig.getInstance();
        // A dialog theme id above zero replaces the default JD_Dialog_Common style. A zero or
        // negative id, a disabled config or a missing config falls back to that default.
        if (CommonDialog.sdkConfig != null && CommonDialog.sdkConfig.isEnabled() && CommonDialog.sdkConfig.getShape().getDialogTheme() > 0) {
            return new CommonDialog(context, CommonDialog.sdkConfig.getShape().getDialogTheme());
        } else {
            return new CommonDialog(context);
        }
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeIfReady();
    }

    private void applyThemeIfReady() {
        if (sdkConfig != null && sdkConfig.isEnabled()) {
            applyTheme();
        }
    }


    /**
     * Empty or null text hides the message view. With center set, the layout choice waits for a
     * post so the line count reflects the measured text. A message that wraps to two lines becomes
     * left-aligned and, if bold was asked, not bold, while a single line is centered and bold.
     * Without center, the gravity stays as the layout defines it.
     */
    public void setMessage(CharSequence message, boolean center, final boolean bold) {
        if (this.messageView == null) {
            return;
        }

        if (!TextUtils.isEmpty(message)) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(message);
            if (center) {
                this.messageView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (CommonDialog.this.messageView.getLineCount() > 1) {
                            CommonDialog.this.messageView.setGravity(Gravity.LEFT);
                            if(bold) {
                                CommonDialog.this.messageView.getPaint().setFakeBoldText(false);
                            }
                        } else {
                            CommonDialog.this.messageView.setGravity(Gravity.CENTER);
                            if(bold) {
                                CommonDialog.this.messageView.getPaint().setFakeBoldText(true);
                            }
                        }
                    }
                });
            }
        } else {
            this.messageView.setVisibility(View.GONE);
        }
    }

    public void setMessageColor(int color) {
        if(this.messageView != null) {
            this.messageView.setTextColor(color);
        }
    }

    /**
     * Clicking the bound view cancels the dialog, which also fires any cancel listener; a null
     * view is ignored.
     */
    public void bindCancel(View view) {
        if (view != null)
            view.setOnClickListener(cancelListener);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    public void setPositiveListener(View.OnClickListener listener) {
        if (this.positiveButton != null) {
            this.positiveButton.setOnClickListener(listener);
        }
    }

    /**
     * The same listener goes to the close button, so tapping it acts exactly like the negative
     * button.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        if (this.negativeButton != null) {
            this.negativeButton.setOnClickListener(listener);
        }
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(listener);
        }
    }

    @Override
    public void show() {
        Context context = getContext();
        // Only one ContextWrapper layer is unwrapped before the finishing check. If that base
        // context is not an Activity, the check is skipped.
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        adjustSoftInput(inputEditText != null);
        // Any exception from showing the window is swallowed, and the overlay call below still
        // runs.
        try {
            super.show();
        } catch (Exception e) {

        }
        new DialogOverlay().showIfEnabled(this);
    }

    private void adjustSoftInput(boolean hasInput) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (null == lp) {
            return;
        }
        // The focus request happens only on API 28 and above. The visible-keyboard flag is set on
        // every API level when an input exists.
        if (hasInput) {
            if (Build.VERSION.SDK_INT >= 28 ) {
                // 设置输入框可聚焦并请求焦点
                inputEditText.setFocusable(true);
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
            }
            // 聚焦弹出键盘
            lp.softInputMode |= (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            // 聚焦不弹键盘
            lp.softInputMode &= (~WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        getWindow().setSoftInputMode(lp.softInputMode);
    }


    public void applyTheme() {
        if (sdkConfig == null || !sdkConfig.isEnabled()) {
            return;
        }
        // Each button style is applied only when the view exists and the config supplies a value,
        // so unset pieces keep their layout appearance. The message and title take the plain text
        // colour without a zero check.
        if (positiveButton != null && sdkConfig.getShape().getPositiveBackground() != null) {
            positiveButton.setBackgroundDrawable(sdkConfig.getShape().getPositiveBackground());
        }
        // Text colors are applied only when the configured value is non-zero.
        if (positiveButton != null && sdkConfig.getShape().getPositiveTextColor() != 0) {
            positiveButton.setTextColor(sdkConfig.getShape().getPositiveTextColor());
        }
        if (negativeButton != null && sdkConfig.getShape().getNegativeBackground() != null) {
            negativeButton.setBackgroundDrawable(sdkConfig.getShape().getNegativeBackground());
        }
        if (negativeButton != null && sdkConfig.getShape().getNegativeTextColor() != 0) {
            negativeButton.setTextColor(sdkConfig.getShape().getNegativeTextColor());
        }
        setMessageColor(sdkConfig.getShape().getTextColor());
        if(titleView != null){
            titleView.setTextColor(sdkConfig.getShape().getTextColor());
        }
    }
}
