package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.List;

/**
 * Hears how an upload of events ended.
 */
public interface ReportEventsListener {
    void onReportedEvents(List<AdEvent> events);

    void onFailedToReportEvents(List<AdEvent> events, boolean shouldRetry, String errorMessage);
}
