package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.List;

/**
 * The queue of analytics events waiting for upload. Events being uploaded are marked pending.
 */
public interface AdLocalStorage extends AdService {
    void addEvent(AdEvent event);

    void deleteEvents(List<AdEvent> events);

    List<AdEvent> getNonPendingEvents();

    void setEventsPending(List<AdEvent> events);

    void resetEvents(List<AdEvent> events);

    void resetAllEvents();

    void updateEventAttemptCount(List<AdEvent> events);
}
