/*
 * Builds the two stock CommonDialog layouts: one with a centered message and a single button, the
 * other with a message and two buttons. Each builder rejects a null context or empty texts with
 * IllegalArgumentException before inflating. It then assigns the dialog's public view fields from
 * the layout and binds every button to cancel. Callers who want other behaviour replace the
 * listener afterwards through setPositiveListener or setNegativeListener.
 */
package com.weltetia.common.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.jd.lib.un.basewidget.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogFactory {

    /**
     * Created lazily under the class lock in getInstance. The factory holds no other state, so the
     * shared instance is only a convenience.
     */
    private static DialogFactory instance;

    public static synchronized DialogFactory getInstance() {
        if (instance == null) {
            instance = new DialogFactory();
        }
        return instance;
    }

    /**
     * Rejects a typed or pasted chunk outright when it contains any whitespace character or a plus
     * sign, by returning an empty replacement. A chunk without them passes unchanged, because
     * returning null means accept. For example, pasting "ab c" inserts nothing rather than "abc".
     */
    public static final InputFilter NO_SPACE_FILTER = new InputFilter() {
        Pattern pattern = Pattern.compile("[\\s+]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int i2, int i3) {
            Matcher matcher = pattern.matcher(charSequence);
            if (!matcher.find()) {
                return null;
            } else {
                return "";
            }
        }
    };

    /**
     * Dialog with center message and an positive button
     */
    public CommonDialog createStyle1Dialog(Context context, CharSequence message, String posBtnText) {
        if (context == null) {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        } else if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("the param message can not be empty in this dialog style");
        } else if (TextUtils.isEmpty(posBtnText)) {
            throw new IllegalArgumentException("the param buttonText can not be empty in this dialog style");
        }
        CommonDialog dialog = CommonDialog.create(context);
        dialog.setContentView(R.layout.jd_common_dialog_style_1);
        dialog.messageView = dialog.findViewById(R.id.jd_dialog_message);
        // Both flags are true, so once laid out, a one-line message is centered and bold, and a
        // wrapping one turns left-aligned and regular.
        dialog.setMessage(message, true, true);
        dialog.positiveButton = dialog.findViewById(R.id.jd_dialog_pos_button);
        dialog.positiveButton.setText(posBtnText);
        dialog.bindCancel(dialog.positiveButton);
        return dialog;
    }

    /**
     * Dialog with center message and two buttons for choice
     */
    public CommonDialog createStyle2Dialog(Context context, CharSequence message, String btnText1, String btnText2) {
        if (context == null) {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        } else if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("the param message can not be empty in this dialog style");
        } else if (TextUtils.isEmpty(btnText1)) {
            throw new IllegalArgumentException("the param leftButtonText can not be empty in this dialog style");
        } else if (TextUtils.isEmpty(btnText2)) {
            throw new IllegalArgumentException("the param rightButtonText can not be empty in this dialog style");
        }
        CommonDialog dialog = CommonDialog.create(context);
        dialog.setContentView(R.layout.jd_common_dialog_style_2);
        dialog.messageView = dialog.findViewById(R.id.jd_dialog_message);
        dialog.setMessage(message, true, true);
        dialog.positiveButton = dialog.findViewById(R.id.jd_dialog_pos_button);
        // The first text goes on the positive button and the second on the negative one, and both
        // start as plain cancel buttons.
        dialog.positiveButton.setText(btnText1);
        dialog.bindCancel(dialog.positiveButton);

        dialog.negativeButton = dialog.findViewById(R.id.jd_dialog_neg_button);
        dialog.negativeButton.setText(btnText2);
        dialog.bindCancel(dialog.negativeButton);
        return dialog;
    }

}
