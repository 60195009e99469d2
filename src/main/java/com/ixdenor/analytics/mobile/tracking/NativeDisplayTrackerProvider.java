/*
 * Supplies NativeDisplayTracker as the proxied type. When the class loads, it looks up the
 * interface's startTracking(Map) and stopTracking() methods by reflection and stores them in two
 * static Optionals. The lookup runs only when DexBridge reports the SDK enabled, and
 * StartTimeStats times it.
 */
package com.ixdenor.analytics.mobile.tracking;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import com.ixdenor.analytics.mobile.zyn.base.exception.ExceptionReporter;
import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

import java.lang.reflect.Method;
import java.util.Map;

class NativeDisplayTrackerProvider implements TypeProvider<NativeDisplayTracker> {
    static private Optional<Method> startTrackingMethod = null;
    static private Optional<Method> stopTrackingMethod = null;

    static {
        Logger.d("MoatAnalytics|SafeDK: Execution> Lcom/ixdenor/analytics/mobile/zyn/ag;-><clinit>()V");
        // When the SDK is disabled, both Optional fields stay null rather than empty.
        if (DexBridge.isSDKEnabled("com.ixdenor.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.ixdenor.analytics", "Lcom/ixdenor/analytics/mobile/zyn/ag;-><clinit>()V");
            initTrackingMethods();
            instance.stopMeasure("Lcom/ixdenor/analytics/mobile/zyn/ag;-><clinit>()V");
        }
    }

    // Build method calls for later
    static void initTrackingMethods() {
        Optional<Method> nativeDisplaOptional = Optional.empty();
        Optional<Method> stopTrackingOptional= Optional.empty();
        try {
            // If startTracking is found but stopTracking is not, the start Optional keeps its
            // value and the stop Optional stays empty; the exception is reported, not rethrown.
            nativeDisplaOptional = Optional.of(NativeDisplayTracker.class.getMethod("startTracking", Map.class));
            stopTrackingOptional  = Optional.of(NativeDisplayTracker.class.getMethod("stopTracking"));
        } catch (NoSuchMethodException e) {
            ExceptionReporter.report(e);
        }
        // Both fields are assigned only after both lookups finish, so they change together.
        startTrackingMethod = nativeDisplaOptional;
        stopTrackingMethod = stopTrackingOptional;
    }

    @Override
    public Class<NativeDisplayTracker> getType() {
        return NativeDisplayTracker.class;
    }
}
