/*
 * StatusSource that stays INITIAL, discards callbacks without invoking them, reports disabled, and
 * gives TrackerManager's default queue size of 200.
 */
package com.ixdenor.analytics.mobile.tracking;

class NoOpTrackerManager implements StatusSource {

    @Override
    public TrackerStatus getStatus() {
        return TrackerStatus.INITIAL;
    }

    @Override
    public void addCallback(PendingCallback callback) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getMaxQueueSize() {
        return TrackerManager.DEFAULT_MAX_QUEUE_SIZE;
    }
}
