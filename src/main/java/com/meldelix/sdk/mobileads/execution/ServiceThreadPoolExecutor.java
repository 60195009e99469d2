/*
 * Provides one lazily created executor of at most four threads, shared by every caller of
 * getSharedThreadPool.
 */
package com.meldelix.sdk.mobileads.execution;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared pool for network calls and storage writes. Its threads are daemons and end
 * after a minute without work.
 */
public class ServiceThreadPoolExecutor extends ThreadPoolExecutor {
    private static final int POOL_SIZE = 4;
    private static ServiceThreadPoolExecutor sSharedThreadPool;

    private ServiceThreadPoolExecutor() {
        // With equal core and maximum sizes and an unbounded queue, a fifth task waits in the
        // queue instead of starting a new thread, and tasks are not rejected for lack of room.
        super(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // Names count up over the pool's whole life, so after idle threads end, new ones
                // get higher numbers such as AdsService-5.
                Thread thread = new Thread(runnable, "AdsService-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        allowCoreThreadTimeOut(true);
    }

    public static synchronized ServiceThreadPoolExecutor getSharedThreadPool() {
        if (sSharedThreadPool == null) {
            sSharedThreadPool = new ServiceThreadPoolExecutor();
        }
        return sSharedThreadPool;
    }
}
