/*
 * Creates the crash reporter, shared through a static field, and tracks how many activities are
 * started. The count goes up by one in onActivityStarted and down by one in onActivityStopped, and
 * isAnyActivityVisible reports true while it is above zero.
 */
package com.elnoro.barometer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Holds the crash reporter and counts the app's activities on screen.
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {
    // Action of the local broadcast that asks PrepareActivity to show an ad.
    public static final String SHOW_AD = "com.elnoro.barometer.SHOW_AD";

    public static FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Static, so code without the Application instance can query it; it is 0 when every activity
     * is stopped, e.g. after Home is pressed.
     */
    private static int startedActivities;

    public static boolean isAnyActivityVisible() {
        return startedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset so the count starts from zero each time the process creates the application.
        startedActivities = 0;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
