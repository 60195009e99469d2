package com.ixdenor.analytics.mobile.tracking;

/**
 * Tracks an ad shown in a WebView.
 */
public interface WebAdTracker {
    boolean startTracking();

    void stopTracking();
}
