/*
 * Inert WebAdTracker: startTracking returns false and stopTracking does nothing.
 */
package com.ixdenor.analytics.mobile.tracking;

class NoOpWebAdTracker implements WebAdTracker {

    @Override
    public boolean startTracking() {
        return false;
    }

    @Override
    public void stopTracking() {
    }
}
