/*
 * Callbacks for every Activity in the app arrive here; only the one held by activityRef, compared
 * by identity, changes the listener's flag, and only on resume, pause and destroy.
 */
package com.ixdenor.analytics.mobile.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps {@link ActivityLifecycleListener#active} for one Activity: true from its resume to its
 * pause. A null Activity means the listener's own host.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityLifecycleListener listener;
    final WeakReference<Activity> activityRef;

    ActivityCallbacks(ActivityLifecycleListener listener, Activity activity) {
        this.listener = listener;
        // A null activity reuses the listener's own weak reference object instead of making a new
        // one.
        this.activityRef = activity != null ? new WeakReference<Activity>(activity) : listener.activityRef;
    }

    private boolean isTracked(Activity activity) {
        // The activity != null check matters: once the reference is cleared, get() returns null,
        // and a null argument would otherwise match it.
        return activity != null && activity == activityRef.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isTracked(activity)) {
            listener.active = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isTracked(activity)) {
            listener.active = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy clears the flag too, so it ends false even if no pause was seen for this
        // Activity.
        if (isTracked(activity)) {
            listener.active = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
