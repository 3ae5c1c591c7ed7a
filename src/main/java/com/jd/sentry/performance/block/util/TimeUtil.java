package com.jd.sentry.performance.block.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** The report time of an event, now, as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getOccurTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
