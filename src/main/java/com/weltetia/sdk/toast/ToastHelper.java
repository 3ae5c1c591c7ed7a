/*
 * Shows text toasts one at a time: each new toast cancels the previous one held in currentToast.
 * The work runs directly on the main thread or is posted to a lazily created main-looper Handler.
 * When ToastState.enabled is false, the text goes to ToastState with a fresh ToastErrorHandler
 * instead.
 */
package com.weltetia.sdk.toast;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weltetia.widget.toast.CustomToast;
import com.weltetia.widget.toast.fallback.ToastErrorHandler;
import com.weltetia.widget.toast.fallback.ToastState;

public class ToastHelper {
    private static CustomToast currentToast;
    private static Handler handler;

    public static int dpToPx(float dp) {
        // Rounds by adding 0.5 before truncating; for example, 100 dp at density 2.0 gives 200.5,
        // which becomes 200.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static void show(final Context context, final int resId) {
        final String text = context.getApplicationContext().getString(resId);
        showToast(context, text, 0);
    }

    private static void showToast(final Context context, final String text, final int duration) {
        if (!ToastState.enabled) {
            ToastState.setHandler(new ToastErrorHandler());
            ToastState.show(text);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked on the thread that runs this, so a null context or empty text shows
                // nothing and leaves the previous toast up.
                if (context != null && !TextUtils.isEmpty(text)) {
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = new CustomToast(context.getApplicationContext(), ToastHelper.dpToPx(100f));
                    currentToast.setText(text);
                    currentToast.setDuration(duration);
                    currentToast.show();
                }
            }
        };
        if (isMainThread()) {
            runnable.run();
        } else {
            // Posting keeps every read and write of currentToast on the main thread.
            getHandler().post(runnable);
        }
    }

    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
