package com.jd.sentry.lifecycle;

import android.app.Activity;

/**
 * Observer of LifecycleManager; each callback is a no-op unless overridden.
 */
public abstract class AppLifecycleListener {

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStoped(Activity activity) {
    }

    /** The resumed Activity became the current page. */
    public void onChange(Activity activity) {
    }

    /** The first Activity of the app started. */
    public void onAppForeground() {
    }

    /** The last started Activity of the app stopped. */
    public void onAppBackground() {
    }
}
