/*
 * Collects the message, icon switch and two button labels with listeners through chained setters,
 * then show builds a themed dialog from its layout and binds each part. Each button is shown only
 * when its text was set.
 */
package com.weltetia.mpaas.demo.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weltetia.mpaas.demo.R;

/**
 * The demo's white confirm dialog: an optional icon, a message and up to two buttons; a button
 * closes the dialog, then runs its listener.
 */
public class WhiteDialogBuilder {
    private final Context context;
    private String message;
    private boolean showIcon = true;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;

    public WhiteDialogBuilder(Context context) {
        this.context = context;
    }

    public WhiteDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public WhiteDialogBuilder setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public WhiteDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public WhiteDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /**
     * Each call builds and shows a new Dialog from the current settings, so one builder can show
     * it more than once; the Dialog is returned so the caller can dismiss it.
     */
    public Dialog show() {
        Dialog dialog = DialogFactory.create(context, R.layout.dialog_white, R.style.WhiteDialog);
        dialog.findViewById(R.id.white_dialog_icon).setVisibility(showIcon ? View.VISIBLE : View.GONE);
        ((TextView) dialog.findViewById(R.id.white_dialog_message)).setText(message);
        bindButton(dialog, R.id.white_dialog_positive, positiveText, positiveListener);
        bindButton(dialog, R.id.white_dialog_negative, negativeText, negativeListener);
        dialog.show();
        return dialog;
    }

    private static void bindButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        TextView button = dialog.findViewById(id);
        // A null label hides the button, so a builder with no buttons set shows only the message;
        // an empty string still shows an empty button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog even when the listener is null or throws.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
