package com.ixdenor.analytics.mobile.tracking;

/**
 * Implemented by ManagerStatusListener, which settles pending callbacks on change.
 */
interface StatusListener {
    /**
     * Changes to initialization status.
     *
     * @param status the new status
     */
    void onStatusChanged(TrackerStatus status);
}
