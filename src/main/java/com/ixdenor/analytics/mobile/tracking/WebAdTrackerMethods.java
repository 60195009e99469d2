/*
 * Looks up WebAdTracker's startTracking and stopTracking methods by reflection during class
 * initialization and keeps them as Optionals in static fields, while getType names WebAdTracker as
 * the provided type.
 */
package com.ixdenor.analytics.mobile.tracking;

import com.ixdenor.analytics.mobile.zyn.base.exception.ExceptionReporter;
import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;

/**
 * Holds methods for WebAdTracker.
 */
class WebAdTrackerMethods implements TypeProvider<WebAdTracker> {

    /**
     * Both stay null, not empty, when initialization skips the lookup; once initTrackingMethods
     * runs, both hold a method or both are empty.
     */
    private static Optional<Method> startTrackingMethod = null;
    private static Optional<Method> stopTrackingMethod = null;

    static {
        Logger.d("MoatAnalytics|SafeDK: Execution> Lcom/ixdenor/analytics/mobile/zyn/bg;-><clinit>()V");
        // The methods are only looked up while the SDK is enabled, and the lookup is timed
        if (DexBridge.isSDKEnabled("com.ixdenor.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.ixdenor.analytics", "Lcom/ixdenor/analytics/mobile/zyn/bg;-><clinit>()V");
            initTrackingMethods();
            instance.stopMeasure("Lcom/ixdenor/analytics/mobile/zyn/bg;-><clinit>()V");
        }
    }

    static void initTrackingMethods() {
        Optional<Method> start = Optional.empty();
        Optional<Method> stop = Optional.empty();
        try {
            Method startMethod = WebAdTracker.class.getMethod("startTracking");
            Method stopMethod = WebAdTracker.class.getMethod("stopTracking");
            // Wrapped only after both lookups succeed, so a failure on either leaves both
            // Optionals empty.
            start = Optional.of(startMethod);
            stop = Optional.of(stopMethod);
        } catch (NoSuchMethodException e) {
            // Reported rather than rethrown, so class initialization still completes, with empty
            // Optionals.
            ExceptionReporter.report(e);
        }
        startTrackingMethod = start;
        stopTrackingMethod = stop;
    }

    @Override
    public Class<WebAdTracker> getType() {
        return WebAdTracker.class;
    }
}
