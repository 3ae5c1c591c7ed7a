/*
 * Printer that sends each message to logcat, with any throwable formatted in by LogFormatter, and
 * accepts every priority and tag.
 */
package com.weltetia.sdk.log.printer;

import android.util.Log;

public class LogcatPrinter implements Printer {

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, LogFormatter.formatThrowable(tr, msg));
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

}
