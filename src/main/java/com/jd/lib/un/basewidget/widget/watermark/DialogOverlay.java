/*
 * Shows a watermark over a dialog by adding a full-size FrameLayout to the dialog window's decor
 * view, with a WatermarkDrawable as its background. Offset, colour and radius come from the shared
 * OverlayStyle singleton. showWithText also writes its text back into that singleton, so later
 * show calls reuse it. showIfEnabled goes ahead only when the style is enabled and its text is
 * non-empty.
 */
package com.jd.lib.un.basewidget.widget.watermark;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DialogOverlay {
    private ViewGroup decorView;
    private FrameLayout overlayView;
    private OverlayStyle style = OverlayStyle.getInstance();
    private boolean shown;
    private String text;

    public void show(Dialog dialog) {
        showWithText(dialog, style.getText());
    }

    public void showWithText(Dialog dialog, String text) {
        // Only a dialog that is already showing gets the overlay, so call this after
        // dialog.show().
        if (null == dialog || !dialog.isShowing()) {
            return;
        }

        this.text = text;
        style.setText(text);
        WatermarkDrawable drawable = new WatermarkDrawable(dialog.getContext());
        drawable.setText(text).setOffset(style.getOffset()).setColor(style.getColor()).setRadius(style.getRadius());

        decorView = (ViewGroup) dialog.getWindow().getDecorView();
        overlayView = new FrameLayout(dialog.getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView.setBackgroundDrawable(drawable);
        // Each call adds another overlay layer; calling twice on one dialog stacks two watermarks.
        decorView.addView(overlayView);
        shown = true;
    }

    public void showIfEnabled(Dialog dialog) {
        if (null == dialog) {
            return;
        }

        // With style text left at its default empty string, this check fails, so nothing is shown
        // until setText is called.
        if (style.isEnabled() && !TextUtils.isEmpty(style.getText())) {
            show(dialog);
            return;
        }
    }
}
