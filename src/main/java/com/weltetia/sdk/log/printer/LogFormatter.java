package com.weltetia.sdk.log.printer;

import android.util.Log;

/**
 * Turns log arguments and throwables into the printed text.
 */
public class LogFormatter {

    /**
     * The arguments joined by spaces; empty for none.
     */
    public static String format(Object[] args) {
        StringBuilder text = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(arg);
            }
        }
        return text.toString();
    }

    /**
     * The message followed by the throwable's stack trace, if any.
     */
    public static String formatThrowable(Throwable tr, String msg) {
        if (tr == null) {
            return msg;
        }
        String trace = Log.getStackTraceString(tr);
        return msg == null || msg.isEmpty() ? trace : msg + '\n' + trace;
    }
}
