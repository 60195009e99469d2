package com.ixdenor.analytics.mobile.tracking;

/**
 * Wraps a {@link TrackerProxyHandler} and invokes its
 * method {@link TrackerProxyHandler#flushCalls() flushCalls()} once it becomes available.
 *
 * @see PendingCallback
 */
class StateSnapshot implements PendingCallback {

    final TrackerProxyHandler tracker;
    private long createdAt;

    StateSnapshot(TrackerProxyHandler tracker) {
        this.tracker = tracker;
        this.createdAt = System.currentTimeMillis();
    }

    @Override
    public void onAvailable() {
        tracker.flushCalls();
    }

    @Override
    public void onUnavailable() {}

    @Override
    public boolean isExpired() {
        // Counts as expired as soon as the tracker reports loaded, whatever its age; createdAt
        // only feeds getTimestamp.
        return tracker.loaded;
    }

    @Override
    public long getTimestamp() {
        return createdAt;
    }
}
