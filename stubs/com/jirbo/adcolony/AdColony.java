// Stand-in for the AdColony SDK (an ad service, not rebuilt): configured with the app
// and its zones, it announces every zone as available, on the main thread, to the availability
// listeners (a new configure starts afresh); its rewarded zones each give 10 "credits".
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configured zones and listeners sit in static lists that are copied under the lock before use.
 * setCustomID ignores its id, and each configured rewarded zone pays a fixed 10 "credits", unlike
 * AdColony, where each zone's reward is set in its dashboard.
 */
public class AdColony {
    static final int REWARD_AMOUNT = 10;
    static final String REWARD_NAME = "credits";
    private static final List<String> zones = new ArrayList<String>();
    private static final List<AdColonyV4VCListener> rewardListeners = new ArrayList<AdColonyV4VCListener>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

    public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zones.clear();
        rewardListeners.clear();
        availabilityListeners.clear();
        zones.addAll(Arrays.asList(zoneIds));
        post(new Runnable() {
            @Override
            public void run() {
                for (String zone : zones()) {
                    for (AdColonyAdAvailabilityListener listener : availabilityListeners()) {
                        listener.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        rewardListeners.add(listener);
    }

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void setCustomID(String id) {
    }

    static synchronized boolean isConfigured(String zone) {
        return zones.contains(zone);
    }

    static synchronized List<String> zones() {
        return new ArrayList<String>(zones);
    }

    static synchronized List<AdColonyV4VCListener> rewardListeners() {
        return new ArrayList<AdColonyV4VCListener>(rewardListeners);
    }

    static synchronized List<AdColonyAdAvailabilityListener> availabilityListeners() {
        return new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
