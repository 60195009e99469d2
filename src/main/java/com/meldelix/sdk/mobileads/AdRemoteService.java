/*
 * Each request method returns void and delivers its outcome through the listener it is given;
 * AdEventUploader uses reportEvents and handles both onReportedEvents and onFailedToReportEvents
 * with its retry flag.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.util.List;

/**
 * The SDK's calls to the ad engine.
 */
public interface AdRemoteService extends AdService {
    void setAdEngineUrlOverride(String adEngineUrlOverride);

    void setReportService(AdReportService reportService);

    void completeActivity(Context context, IncentivizedCredit credit, CompleteActivityListener listener);

    void addGlobalContextParameter(String key, AdTargetingValue value);

    void removeGlobalContextParameter(String key);

    void removeAllGlobalContextParameters();

    void selectAds(List<String> slotNames, String requestId, AdTargetingParameters targetingParamOverrides,
                   int maxLineItems, SelectAdsListener listener);

    /**
     * AdEventUploader acts on the event list the listener hands back, deleting or resetting
     * exactly those events in local storage.
     */
    void reportEvents(List<AdEvent> events, ReportEventsListener listener);
}
