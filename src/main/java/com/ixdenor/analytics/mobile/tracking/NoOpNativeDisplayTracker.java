/*
 * Inert NativeDisplayTracker: startTracking ignores the metadata and returns false, and
 * stopTracking does nothing.
 */
package com.ixdenor.analytics.mobile.tracking;

import java.util.Map;

class NoOpNativeDisplayTracker implements NativeDisplayTracker {
    @Override
    public boolean startTracking(final Map<String, String> metadata) {
        return false;
    }

    @Override
    public void stopTracking() {

    }
}
