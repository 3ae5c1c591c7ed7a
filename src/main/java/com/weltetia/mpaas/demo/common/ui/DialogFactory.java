package com.weltetia.mpaas.demo.common.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialogs of the demo built from a layout and a theme.
 */
public class DialogFactory {

    public static Dialog create(Context context, int layoutId, int themeId) {
        Dialog dialog = new Dialog(context, themeId);
        dialog.setContentView(layoutId);
        return dialog;
    }
}
