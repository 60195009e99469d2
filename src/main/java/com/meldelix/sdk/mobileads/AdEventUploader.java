/*
 * Every read and write of local storage happens on the handler's looper: upload runs there, and
 * both remote callbacks post back to it before touching storage. The volatile shutdown flag is
 * checked at each of those steps, so a result that arrives after shutdown changes nothing.
 */
package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.List;

/**
 * Uploads the stored events on the given looper, at the configured interval and whenever asked.
 * Events in flight are marked pending; once uploaded they are deleted. After a failed upload
 * they are kept for the next one, with one more failed attempt counted, unless the ad engine
 * says a retry cannot help, in which case they are dropped. Pausing stops the timed uploads.
 */
class AdEventUploader {
    private static final String LOG_TAG = AdEventUploader.class.getSimpleName();

    private final AdRemoteService mRemoteService;
    private final AdLocalStorage mLocalStorage;
    private final AdConfiguration mConfiguration;
    private final Handler mHandler;
    private volatile boolean mShutdown;

    /**
     * Reposts itself after each run, so the cycle continues until pause or shutdown removes it;
     * the interval is read again each time, so a changed configuration applies to the next cycle.
     */
    private final Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            upload();
            mHandler.postDelayed(this, mConfiguration.getReportEventsInterval() * 1000L);
        }
    };

    AdEventUploader(AdRemoteService remoteService, AdLocalStorage localStorage, AdConfiguration configuration, Looper looper) {
        mRemoteService = remoteService;
        mLocalStorage = localStorage;
        mConfiguration = configuration;
        mHandler = new Handler(looper);
        // The interval is in seconds; multiplying by 1000L in long arithmetic gives milliseconds,
        // e.g. 60 becomes 60000.
        mHandler.postDelayed(mUploadRunnable, configuration.getReportEventsInterval() * 1000L);
    }

    void sendEventsImmediately() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    void pause() {
        mHandler.removeCallbacks(mUploadRunnable);
    }

    void resume() {
        if (!mShutdown) {
            // Removing first keeps resume from scheduling a second copy of the cycle when it was
            // never paused.
            mHandler.removeCallbacks(mUploadRunnable);
            mHandler.postDelayed(mUploadRunnable, mConfiguration.getReportEventsInterval() * 1000L);
        }
    }

    void shutdown() {
        mShutdown = true;
        // The null token removes every pending callback and message, including queued immediate
        // uploads and posted result handlers.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void upload() {
        if (mShutdown) {
            return;
        }
        final List<AdEvent> events = mLocalStorage.getNonPendingEvents();
        if (events.isEmpty()) {
            return;
        }
        // Marking the events pending before the request keeps the next upload from sending them
        // again while this one is in flight.
        mLocalStorage.setEventsPending(events);
        mRemoteService.reportEvents(events, new ReportEventsListener() {
            @Override
            public void onReportedEvents(final List<AdEvent> events) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mShutdown) {
                            mLocalStorage.deleteEvents(events);
                        }
                    }
                });
            }

            @Override
            public void onFailedToReportEvents(final List<AdEvent> events, final boolean shouldRetry, String errorMessage) {
                AdLog.e(LOG_TAG, "Failed to upload " + events.size() + " events: " + errorMessage);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mShutdown) {
                            return;
                        }
                        if (shouldRetry) {
                            // Resetting makes the events non-pending again, so the next
                            // getNonPendingEvents picks them up.
                            mLocalStorage.resetEvents(events);
                            mLocalStorage.updateEventAttemptCount(events);
                        } else {
                            mLocalStorage.deleteEvents(events);
                        }
                    }
                });
            }
        });
    }
}
