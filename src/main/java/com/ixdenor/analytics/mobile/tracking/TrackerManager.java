/*
 * Holds process-wide tracker state in static fields, so every instance reports the same values.
 * The first constructor submits an InitTask to a single-thread executor; its ManagerStatusListener
 * later writes the shared status and drains pendingCallbacks. addCallback answers at once when
 * READY or queues otherwise, and trimQueue bounds that queue by age and size.
 */
package com.ixdenor.analytics.mobile.tracking;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

class TrackerManager implements StatusSource {
    private static AtomicReference<ExecutorService> executorRef = null;
    private static final int PENDING_QUEUE_MAX_SIZE = 15;
    private static final int PENDING_QUEUE_REMOVE_SIZE = 5;
    private static final long PENDING_EXPIRATION_TIME = 5 * 60000; //5 minutes
    static final int DEFAULT_MAX_QUEUE_SIZE = 200;
    static Queue<PendingCallback> pendingCallbacks = null;
    static volatile TrackerStatus status;
    static volatile boolean enabled;
    static volatile int maxQueueSize;

    static {
        Logger.d("MoatAnalytics|SafeDK: Execution> Lcom/ixdenor/analytics/mobile/zyn/as;-><clinit>()V");
        // The static fields are created only when the SDK is enabled; otherwise executorRef and
        // pendingCallbacks stay null.
        if (DexBridge.isSDKEnabled("com.ixdenor.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.ixdenor.analytics", "Lcom/ixdenor/analytics/mobile/zyn/as;-><clinit>()V");
            initStaticState();
            instance.stopMeasure("Lcom/ixdenor/analytics/mobile/zyn/as;-><clinit>()V");
        }
    }

    TrackerManager(Fetcher fetcher) {
        if (executorRef.get() == null) {
            ExecutorService tempExec  = Executors.newSingleThreadExecutor(new TrackerThreadFactory(this));
            // Concurrent constructors may each build an executor, but only the one that wins
            // compareAndSet installs it and submits the InitTask.
            if (executorRef.compareAndSet(null, tempExec)) {
                executorRef.get().submit(new InitTask("ZYN", fetcher , new ManagerStatusListener(this)));
            }
        }
    }

    final void trimQueue() {
        synchronized (pendingCallbacks) {
            long currentTime = System.currentTimeMillis();
            for (Iterator<PendingCallback> itr = pendingCallbacks.iterator(); itr.hasNext();) {
                PendingCallback pendingCall = itr.next();
                if (pendingCall.isExpired()) {
                    itr.remove();
                } else if (currentTime - pendingCall.getTimestamp() >= PENDING_EXPIRATION_TIME) {
                    itr.remove();
                }
            }
            // Enforce a maximum queue size by removing the oldest elements if necessary.
            if (pendingCallbacks.size() >= PENDING_QUEUE_MAX_SIZE) {
                // Removal starts at the head, which holds the oldest entries; for example, 16
                // survivors drop to 11. The size is at least 15 here, so five removals never empty
                // the queue.
                for (int i = 0; i < PENDING_QUEUE_REMOVE_SIZE; i++) {
                    pendingCallbacks.remove();
                }
            }
        }
    }

    static void initStaticState() {
        executorRef = new AtomicReference<>();
        pendingCallbacks = new ConcurrentLinkedQueue<>();
        status = TrackerStatus.INITIAL;
        enabled = false;
        maxQueueSize = DEFAULT_MAX_QUEUE_SIZE;
    }

    @Override
    public TrackerStatus getStatus() {
        return status;
    }

    @Override
    public void addCallback(PendingCallback callback) {
        // Trimming first culls stale callbacks on every registration, not only on status changes.
        trimQueue();
        // When the status is already READY, the callback runs at once on the caller's thread and
        // is never queued.
        if(status == TrackerStatus.READY) {
            callback.onAvailable();
        } else {
            pendingCallbacks.add(callback);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getMaxQueueSize() {
        return maxQueueSize;
    }
}
