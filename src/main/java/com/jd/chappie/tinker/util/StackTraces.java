/*
 * Renders a throwable's stack trace as text through Android's Log helper.
 */
package com.jd.chappie.tinker.util;

import android.util.Log;

public final class StackTraces {

    public static String format(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
