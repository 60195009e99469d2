/*
 * Writes status changes into TrackerManager's shared static state. It releases every queued
 * PendingCallback with the outcome and then trims the queue.
 */
package com.ixdenor.analytics.mobile.tracking;

import java.util.Iterator;

class ManagerStatusListener implements StatusListener {
    final TrackerManager manager;

    ManagerStatusListener(TrackerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(TrackerStatus nextStatus) {
        // A repeat of the current status fires no callbacks; only the trim below runs.
        if (TrackerManager.status != nextStatus) {
            synchronized (TrackerManager.pendingCallbacks) {
                // The status is written before the callbacks run, so a callback that queries it
                // already sees the new value.
                TrackerManager.status = nextStatus;
                for (Iterator<PendingCallback> itr = TrackerManager.pendingCallbacks.iterator(); itr.hasNext();) {
                    PendingCallback pending = itr.next();
                    if(nextStatus == TrackerStatus.READY) {
                        pending.onAvailable();
                    } else {
                        pending.onUnavailable();
                    }
                    itr.remove();
                }
            }
        }
        manager.trimQueue();
    }
}
