package com.ixdenor.analytics.mobile.tracking;

import android.util.Log;
import android.view.View;

import com.ixdenor.analytics.mobile.zyn.base.asserts.Asserts;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Tracks the display of one ad view, held weakly. The view must still exist when the tracker is
 * made; debug logs the start with the ad's config.
 */
class DisplayTracker {
    final WeakReference<View> viewRef;
    final String adKey;
    final boolean debug;
    final String partnerId;
    final Map<String, String> config;
    boolean tracking;

    DisplayTracker(View view, String adKey, boolean debug, String partnerId, Map<String, String> config) {
        Asserts.checkNotNull(view);
        this.viewRef = new WeakReference<View>(view);
        this.adKey = adKey;
        this.debug = debug;
        this.partnerId = partnerId;
        this.config = config;
    }

    void startTracking() {
        tracking = true;
        if (debug) {
            Log.d("MoatDisplayTracker", "Tracking display of ad " + adKey + " for " + partnerId + " " + config);
        }
    }
}
