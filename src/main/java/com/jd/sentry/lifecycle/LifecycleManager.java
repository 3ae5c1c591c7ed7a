package com.jd.sentry.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the Application's Activity callbacks into AppLifecycleListener calls, and counts started
 * Activities to tell the app's foreground and background apart.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final LifecycleManager instance = new LifecycleManager();
    private final CopyOnWriteArrayList<AppLifecycleListener> observers = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedCount;

    public static LifecycleManager getInstance() {
        return instance;
    }

    public static void init(Application application) {
        if (instance.application != application) {
            instance.application = application;
            instance.startedCount = 0;
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public void addObserver(AppLifecycleListener listener) {
        observers.addIfAbsent(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (AppLifecycleListener listener : observers) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (AppLifecycleListener listener : observers) {
                listener.onAppForeground();
            }
        }
        for (AppLifecycleListener listener : observers) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (AppLifecycleListener listener : observers) {
            listener.onActivityResume(activity);
            listener.onChange(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AppLifecycleListener listener : observers) {
            listener.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (AppLifecycleListener listener : observers) {
            listener.onActivityStoped(activity);
        }
        if (startedCount > 0 && --startedCount == 0) {
            for (AppLifecycleListener listener : observers) {
                listener.onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
