package com.ixdenor.analytics.mobile.tracking;

import android.os.Handler;
import android.os.Looper;

import com.ixdenor.analytics.mobile.zyn.base.exception.ExceptionReporter;

import org.json.JSONObject;

/**
 * Runs once per process on the tracker's thread: fetches the partner's settings, for example
 * {"enabled":true,"maxQueueSize":200}, applies them to TrackerManager, and hands the resulting
 * status to the listener on the main thread. Tracking is READY only when the settings enable it;
 * missing or unreadable settings give OFF.
 */
class InitTask implements Runnable {
    static final String SETTINGS_URL = "https://z.ixdenor.com/%s/settings.json";

    final String partnerCode;
    final Fetcher fetcher;
    final StatusListener listener;

    InitTask(String partnerCode, Fetcher fetcher, StatusListener listener) {
        this.partnerCode = partnerCode;
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    public void run() {
        TrackerStatus status = TrackerStatus.OFF;
        try {
            String settings = fetcher.fetch(String.format(SETTINGS_URL, partnerCode)).orElse(null);
            if (settings != null) {
                JSONObject json = new JSONObject(settings);
                TrackerManager.maxQueueSize = json.optInt("maxQueueSize", TrackerManager.DEFAULT_MAX_QUEUE_SIZE);
                TrackerManager.enabled = json.optBoolean("enabled", false);
                if (TrackerManager.enabled) {
                    status = TrackerStatus.READY;
                }
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        new Handler(Looper.getMainLooper()).post(new StatusDispatchTask(this, status));
    }
}
