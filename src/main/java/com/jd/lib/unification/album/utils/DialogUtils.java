/*
 * Shows a replace-video confirmation dialog through one lazily created instance. The dialog passes
 * checkbox toggles and the confirm button to an IDialogListener, and both buttons close it through
 * a helper that swallows dismiss failures.
 */
package com.jd.lib.unification.album.utils;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jd.lib.un.utils.UnStringUtils;
import com.jd.lib.unification.album.mInterface.IDialogListener;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ui.CommonDialog;

public class DialogUtils {

    private DialogUtils() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built then,
     * once, under the JVM's class-initialization lock.
     */
    private static class DialogUtilsHolder {
        private static final DialogUtils DIALOG_UTILS = new DialogUtils();
    }

    public static DialogUtils getInstance() {
        return DialogUtilsHolder.DIALOG_UTILS;
    }

    /**
     * 视频替换Dialog
     */
    public void showReplaceVideoDialog(FragmentActivity activity, String text, final IDialogListener listener) {
        // Without an activity or a listener nothing is shown.
        if (activity == null || listener == null) {
            return;
        }
        final CommonDialog replaceVideoDialog = new CommonDialog(activity);
        replaceVideoDialog.setContentView(R.layout.lib_ec_replace_video_dialog);
        TextView videoPromptTextView = replaceVideoDialog.findViewById(R.id.lib_ec_replace_video_prompt);
        CheckBox chkTipsBox = replaceVideoDialog.findViewById(R.id.lib_ec_replace_video_checkbox);
        Button btnCancel = replaceVideoDialog.findViewById(R.id.lib_ec_replace_video_cancel);
        Button btnConfirm = replaceVideoDialog.findViewById(R.id.lib_ec_replace_video_continue);
        replaceVideoDialog.setCanceledOnTouchOutside(true);

        // A null or empty text keeps whatever prompt the layout itself defines.
        if (!UnStringUtils.isEmpty(text)) {
            videoPromptTextView.setText(text);
        }

        // Each toggle is reported at once, whether or not the user later confirms.
        chkTipsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckClick(isChecked);
                }
            }
        });

        // Cancel, like a tap outside the dialog, closes it without calling the listener.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogNoException(replaceVideoDialog);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onRightClick, so the listener runs with the
                // dialog already closing.
                dismissDialogNoException(replaceVideoDialog);
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });

        replaceVideoDialog.show();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
     * for example after its activity has gone; catching it keeps a late click from crashing.
     */
    private void dismissDialogNoException(CommonDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
