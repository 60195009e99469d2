package com.ixdenor.analytics.mobile.tracking;

import java.util.Map;

/**
 * Tracks a natively drawn display ad, described by its metadata.
 */
public interface NativeDisplayTracker {
    boolean startTracking(Map<String, String> metadata);

    void stopTracking();
}
