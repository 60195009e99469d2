package com.ixdenor.analytics.mobile.tracking;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the tracker manager's background thread; it is a daemon, so it never keeps the app alive.
 */
class TrackerThreadFactory implements ThreadFactory {

    TrackerThreadFactory(TrackerManager manager) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ZYN-tracker");
        thread.setDaemon(true);
        return thread;
    }
}
