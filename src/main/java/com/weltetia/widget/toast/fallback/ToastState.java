package com.weltetia.widget.toast.fallback;

/**
 * Whether toasts may be shown; while they may not, the text goes to the handler instead.
 */
public class ToastState {
    public static boolean enabled = true;

    private static ToastErrorHandler handler;

    public static void setHandler(ToastErrorHandler errorHandler) {
        handler = errorHandler;
    }

    public static void show(String text) {
        if (handler != null) {
            handler.handle(text);
        }
    }
}
