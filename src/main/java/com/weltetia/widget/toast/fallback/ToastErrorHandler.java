package com.weltetia.widget.toast.fallback;

import android.util.Log;

/**
 * Logs the text of a toast that could not be shown.
 */
public class ToastErrorHandler {

    public void handle(String text) {
        Log.w("ToastState", "toast not shown: " + text);
    }
}
