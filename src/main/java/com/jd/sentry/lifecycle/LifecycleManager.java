/*
 * Forwards the Application's Activity callbacks to every registered AppLifecycleListener, in the
 * order they were added, and works out app foreground and background from a set of started
 * Activities. init registers the single instance with an Application, and listeners added through
 * addObserver then receive each callback. onActivityStarted and onActivityStopped share the
 * started set. The start that finds the set empty fires onAppForeground before onActivityStarted,
 * and the stop that empties it fires onAppBackground after onActivityStoped.
 */
package com.jd.sentry.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the Application's Activity callbacks into AppLifecycleListener calls, and counts started
 * Activities to tell the app's foreground and background apart. Only Activities whose start it saw
 * are counted, as it may be registered after the first Activity started.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final LifecycleManager instance = new LifecycleManager();
    /**
     * Copy-on-write, so a listener added during a callback doesn't disturb the loop already
     * running over the old list; addIfAbsent keeps each listener at most once.
     */
    private final CopyOnWriteArrayList<AppLifecycleListener> observers = new CopyOnWriteArrayList<>();
    private Application application;
    /**
     * Holds the Activities that have started and not yet stopped; as a set, a second start of the
     * same Activity doesn't count it twice.
     */
    private final Set<Activity> started = new HashSet<>();

    public static LifecycleManager getInstance() {
        return instance;
    }

    public static void init(Application application) {
        // Registering again with the same Application is skipped, so callbacks aren't delivered
        // twice; a different Application clears the set, since which of its Activities were
        // started isn't known.
        if (instance.application != application) {
            instance.application = application;
            instance.started.clear();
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
        // Checked before the add, so only the start that takes the set from empty to one Activity
        // fires onAppForeground.
        if (started.isEmpty()) {
            for (AppLifecycleListener listener : observers) {
                listener.onAppForeground();
            }
        }
        started.add(activity);
        for (AppLifecycleListener listener : observers) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each listener gets onActivityResume and then onChange for the same Activity before the
        // next listener is called.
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
        // remove returns false for an Activity whose start wasn't seen, so its stop can't fire
        // onAppBackground; e.g. with started {A}, stopping B leaves the set as it is, and stopping
        // A empties it and fires once.
        if (started.remove(activity) && started.isEmpty()) {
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
