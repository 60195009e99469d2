package com.ixdenor.analytics.mobile.tracking;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.ixdenor.analytics.mobile.zyn.base.asserts.Asserts;

import java.lang.ref.WeakReference;

/**
 * Listens for lifecycle events of a single host {@link Activity}.
 */
class ActivityLifecycleListener implements ActivityHost {

    final WeakReference<Application> applicationRef;
    final WeakReference<Activity> activityRef;
    final StatusSource settings;

    boolean active;
    private boolean listening;

    /**
     * A listener for an Activity.
     *
     * @param host     an Activity which may or may not be the default Activity for this application.
     * @param source   a StatusSource that reports the debug status.
     */
    ActivityLifecycleListener(Activity host, StatusSource source) {
        Asserts.checkNotNull(host);
        // The host is logged only when the source reports enabled.
        if (source.isEnabled()) {
            Log.d("MoatActivityState", "Listening to Activity: " + ((host != null)
                    ? host.getClass() + "@" + host.hashCode()
                    : "null"));
        }

        // Both are held weakly so the Activity and Application can still be collected while this
        // listener exists.
        this.applicationRef = new WeakReference<Application>(host.getApplication());
        this.activityRef = new WeakReference<Activity>(host);
        this.settings = source;
        listening = false;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void startListening() {
        if ( ! listening ) {
            final Application.ActivityLifecycleCallbacks callbacks = new ActivityCallbacks(this, null);
            final Application application = applicationRef.get();

            if (application != null) {
                application.registerActivityLifecycleCallbacks(callbacks);
                listening = true;
            }
        }
    }

    @Override
    public Activity getActivity() {
        // Returns null once the Activity has been garbage-collected.
        return activityRef.get();
    }

}
