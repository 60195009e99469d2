// Stand-in for SafeDK's start-time statistics (an SDK-monitoring service, not rebuilt):
// it times each startMeasure/stopMeasure pair and keeps the durations by signature.
package com.safedk.android.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A stop without a matching start records nothing, and a second start of the same signature
 * overwrites the first.
 */
public final class StartTimeStats {
    private static final StartTimeStats INSTANCE = new StartTimeStats();
    private final Map<String, Long> started = new HashMap<String, Long>();
    private final Map<String, Long> durations = new HashMap<String, Long>();
    private final Map<String, Boolean> activeSdks = new HashMap<String, Boolean>();

    public static StartTimeStats getInstance() {
        return INSTANCE;
    }

    public synchronized void startMeasure(String sdkPackage, String signature) {
        started.put(signature, System.nanoTime());
    }

    public synchronized void stopMeasure(String signature) {
        Long start = started.remove(signature);
        if (start != null) {
            durations.put(signature, System.nanoTime() - start);
        }
    }

    public synchronized void markSdkActive(String sdkPackage) {
        activeSdks.put(sdkPackage, Boolean.TRUE);
    }

}
