/*
 * Package-private contract that exposes an Activity, an active flag and a call to start listening.
 */
package com.ixdenor.analytics.mobile.tracking;

import android.app.Activity;

interface ActivityHost {
    boolean isActive();

    void startListening();

    Activity getActivity();
}
