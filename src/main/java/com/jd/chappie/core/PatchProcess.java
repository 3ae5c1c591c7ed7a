package com.jd.chappie.core;

import android.content.Context;

/**
 * The application context that Chappie.with() was given.
 */
public final class PatchProcess {

    public static Context context;
}
