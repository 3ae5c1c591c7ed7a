/*
 * Wraps a Toast whose view is inflated from the common bottom toast layout; the constructor finds
 * the text view and sets the gravity, and the other methods pass straight through to that text
 * view or toast.
 */
package com.weltetia.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.sdk.toast.ToastResourceIds;

/**
 * A toast in the common bottom style, its text yOffPx above the bottom of the screen.
 */
public class CustomToast {
    private final Toast toast;
    private final TextView textView;

    public CustomToast(Context context, int yOffPx) {
        // Inflated with a null parent, since the view belongs to the toast rather than to any
        // container.
        View view = LayoutInflater.from(context).inflate(ToastResourceIds.ToastStyle.jd_common_toast_style_bottom, null);
        textView = view.findViewById(ToastResourceIds.ToastLayout.jd_toast_txt);
        toast = new Toast(context);
        toast.setView(view);
        // Centred horizontally with x offset 0; yOffPx is in pixels, so 200 puts the toast 200 px
        // above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffPx);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
