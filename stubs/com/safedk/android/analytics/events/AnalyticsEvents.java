// Stand-in for SafeDK's analytics events (an SDK-monitoring service, not rebuilt): one user
// session per process.
package com.safedk.android.analytics.events;

import java.util.UUID;

public class AnalyticsEvents {
    private static final AnalyticsEvents INSTANCE = new AnalyticsEvents();
    private final String sessionId = UUID.randomUUID().toString();

    public static AnalyticsEvents getInstance() {
        return INSTANCE;
    }

    public String getUserSessionId(String sdkPackage) {
        return sessionId;
    }
}
