package com.jd.sentry.util;

import java.util.UUID;

/**
 * The id of this process's session, shared by every report of the process.
 */
public class SessionUtil {

    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}
