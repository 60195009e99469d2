package com.ixdenor.analytics.mobile.tracking;

/**
 * PendingCallback is queued while the tracker status is still "initial". Once the status becomes "ready",
 * {@link PendingCallback#onAvailable()} is called; if it becomes anything else, {@link PendingCallback#onUnavailable()}
 * is called instead.
 * <p>
 * Note that {@link PendingCallback#isExpired()} and {@link PendingCallback#getTimestamp()} control the culling of
 * PendingCallback instances in the {@link TrackerManager}.
 */
public interface PendingCallback {

    void onAvailable();

    void onUnavailable();

    /**
     * TrackerManager removes a callback when this returns true, or when its timestamp is 5 minutes
     * old or more.
     */
    boolean isExpired();

    /**
     * Epoch milliseconds, compared against System.currentTimeMillis().
     */
    long getTimestamp();

}
