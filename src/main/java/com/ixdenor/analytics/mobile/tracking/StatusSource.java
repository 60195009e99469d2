/*
 * Read side of tracker setup: status, callback registration, enabled flag and queue limit.
 */
package com.ixdenor.analytics.mobile.tracking;

interface StatusSource {
    TrackerStatus getStatus();

    void addCallback(PendingCallback callback);

    boolean isEnabled();

    int getMaxQueueSize();
}
