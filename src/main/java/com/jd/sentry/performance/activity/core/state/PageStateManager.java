package com.jd.sentry.performance.activity.core.state;

import com.jd.sentry.util.Log;

/**
 * Whether the app's pages are in the foreground: a page start either brings the app to the
 * foreground or switches pages within it.
 */
public class PageStateManager {

    private static final PageStateManager instance = new PageStateManager();
    private volatile boolean foreground;

    public static PageStateManager getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void markForeground() {
        foreground = true;
    }

    public void onPageSwitch() {
        Log.d("PageStateManager", "page switch in foreground");
    }

    public void markBackground() {
        foreground = false;
    }
}
