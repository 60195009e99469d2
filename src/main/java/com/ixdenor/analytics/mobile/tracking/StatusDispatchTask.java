/*
 * Runnable that delivers one TrackerStatus to the owning InitTask's listener. It reports any
 * exception so that none escapes run() onto the executing thread.
 */
package com.ixdenor.analytics.mobile.tracking;

import com.ixdenor.analytics.mobile.zyn.base.exception.ExceptionReporter;

class StatusDispatchTask implements Runnable {
    final InitTask owner;
    final TrackerStatus status;

    StatusDispatchTask(InitTask owner, TrackerStatus status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        try {
            owner.listener.onStatusChanged(status);

        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }
}
