/*
 * Declares the reporting calls for ad lifecycle events: prompts, consent, impressions and clicks,
 * ad and config loads, ad selection and caching, rotation, rewards and incentivized credits,
 * memory stats and playback. It extends AdService. Each method names one event and takes the
 * identifiers and measurements that go with it. Some events take a LineItem; others take raw IDs
 * such as adUnitId, placementId, requestId, offeringId and creativeId.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;

import org.json.JSONObject;

public interface AdReportService extends AdService
{

    /**
     * This is the generic form: action names the event and params carries any extra fields as
     * JSON, for events that have no dedicated method.
     */
    void report(LineItem lineItem, String action, JSONObject params);

    /**
     * These prompt, consent and surfacing events are keyed only by the LineItem, and reportConsent
     * adds the consent data as JSON.
     */
    void reportPrompted(LineItem lineItem);

    void reportPromptAccept(LineItem lineItem);

    void reportConsent(LineItem lineItem, JSONObject consent);

    void reportSurfaced(LineItem lineItem);

    void reportSurfaceClick(LineItem lineItem);

    void reportClick(LineItem lineItem, String identifier);

    /**
     * requestId ties this failure to the load request reported through reportLoadAd or
     * reportAttemptAd. The two elapsed times are kept apart, so location lookup time can be told
     * from overall time.
     */
    void reportFailedAd(String elementId,
            AdSlotResult adSlotResult,
            LineItem.AdSlotType slotType,
            long elapsedTimeMillis,
            int numAttempts,
            AdEvent.FailedAdCause failedAdCause,
            String requestId,
            long locationRetrievalElapsedTimeMillis);

    /**
     * Like reportInitialized, this takes no arguments, so the event carries no ad or request
     * context.
     */
    void reportMobileSessionStart();

    void reportDisableRotation(String adUnitId, String placementId, AdSlotResult adSlotResult, int sequenceNum, long elapsedTimeMillis);

    /**
     * dimensionSource is a long here, while reportLoadedAdDetails and the banner detail methods
     * take it as a String.
     */
    void reportImpressionDetails(String requestId, long dimensionSource, String offeringId, String creativeId, String clickUrl,
            String lineItemId);

    void reportClickDetails(LineItem lineItem, String requestId, String offeringId, String creativeId, String clickUrl);

    void reportImpression(LineItem lineItem, String offeringId, String creativeId);

    void reportActivityStarted(LineItem lineItem);

    /**
     * The reward validation events come as started, success and failed, keyed by offeringId and
     * creativeId rather than a LineItem.
     */
    void reportActivityRewardValidationStarted(String offeringId, String creativeId);

    void reportActivityRewardValidationSuccess(String offeringId, String creativeId);

    void reportActivityRewardValidationFailed(String offeringId, String creativeId);

    /**
     * Unlike the other methods, creativeId is an int here. doFlushQueue is passed alongside the
     * event.
     */
    void reportIncentivizedCreditNotify(String offeringId, int creativeId, boolean b, boolean doFlushQueue);

    void reportIncentivizedCreditProcessed(String requestId);

    void reportActivityCancelDialog(LineItem lineItem, long elapsedTimeMillis, boolean isWarning);

    void reportActivityStopTime(LineItem lineItem, long adOpenDurationMillis);

    void reportActivityClientComplete(LineItem lineItem);

    void reportHiddenImpression(LineItem lineItem, long filteredTimeMillis, String activityUUID);

    /**
     * Completed and failed ad selection share adUnitIds, placementId, highestPriceCents,
     * cacheTimeoutMillis and elapsedTimeMillis. Completed adds customPriceCents and
     * filteredOutCount; failed adds lowestPriceCents, a cause and an identifier.
     */
    void reportSelectAdsCompleted(List<String> adUnitIds, String placementId, long highestPriceCents, long customPriceCents,
            long cacheTimeoutMillis, long elapsedTimeMillis, long filteredOutCount);

    /**
     * The cache request events form a start/completed/failed set, matched by identifier and
     * adUnitId.
     */
    void reportSelectAdsCacheRequest(String identifier, String adUnitId);

    void reportSelectAdsCacheRequestCompleted(String placementId, String adUnitId, long cacheTimeoutMillis, long elapsedTimeMillis,
            int numAds, String identifier);

    void reportSelectAdsCacheRequestFailed(String placementId, String adUnitId, long cacheTimeoutMillis, long elapsedTimeMillis,
            int numAds, String identifier);

    void reportSelectAdsFailed(List<String> adUnitIds, String placementId, long highestPriceCents, long lowestPriceCents, long cacheTimeoutMillis,
            long elapsedTimeMillis, AdEvent.FailedSelectAdsCause failedSelectAdsCause, String identifier);

    /**
     * cacheTimeoutMillis is an int here, while the other cache timeouts are long.
     */
    void reportEnableRotation(String placementId, int cacheTimeoutMillis, long elapsedTimeMillis);

    void reportAttemptAd(String adUnitId, LineItem.AdSlotType adSlotType, String requestId, long amount, int successful, String identifier);

    /**
     * Go by the parameter types here: the one named adSlotType is an AdEvent.DisplayState and
     * launchedFromBackground is an AdEvent.RestartState.
     */
    void reportLoadedAd(LineItem lineItem,
            boolean hiddenImpression,
            boolean stoppedRotation,
            long highestPriceCents,
            long adOpenDurationMillis,
            long adLoadedLatencyMillis,
            AdEvent.DisplayState adSlotType,
            AdEvent.RestartState launchedFromBackground);

    void reportSkippedAd(String adUnitId, LineItem.AdSlotType adSlotType);

    void reportLoadAd(String adUnitId, LineItem.AdSlotType adSlotType, String requestId, boolean useCache);

    void reportRestartLoadAd(LineItem lineItem, String adUnitId, LineItem.AdSlotType adSlotType, String requestId, long offset);

    /**
     * This has the same fields as reportFailedLoadAd, plus the extra boolean b and the slot result
     * passed as adSlotResult, with useCache moved to the end.
     */
    void reportContinueLoadAd(String adUnitId,
            AdSlotResult adSlotResult,
            LineItem.AdSlotType adSlotType,
            boolean b,
            long elapsedTimeMillis,
            AdEvent.FailedLoadAdCause failLoadAdCause,
            String requestId,
            long amount,
            AdEvent.DisplayState displayState,
            AdEvent.RestartState restartState,
            boolean useCache);

    void reportFailedLoadAd(String identifier,
            AdSlotResult adSlotResult,
            LineItem.AdSlotType adSlotType,
            boolean useCache,
            long elapsedTimeMillis,
            AdEvent.FailedLoadAdCause failLoadAdCause,
            String requestId,
            long amount,
            AdEvent.DisplayState displayState,
            AdEvent.RestartState launchedFromBackground);

    void reportFailedLoadConfig(String adUnitId,
            AdSlotResult adSlotResult,
            long elapsedTimeMillis,
            AdEvent.FailedLoadAdCause failedLoadAdCause,
            String failureMessage);

    void reportLoadedConfig(LineItem lineItem, long elapsedTimeMillis);

    void reportLoadConfig(String adUnitId, String failureMessage);

    void reportInitialized();

    void reportUnfulfilled(String adUnitId, String identifier, String advertisingIdentifier);

    /**
     * There are two overloads. This one takes only the LineItem; the one below also takes adUnitId
     * and placementId before it.
     */
    void reportFailedLoadLineItem(LineItem lineItem, long elapsedTimeMillis, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String failedMessage);

    void reportFailedLoadLineItem(String adUnitId,
            String placementId,
            LineItem lineItem,
            long elapsedTimeMillis,
            AdEvent.FailedLoadLineItemCause failedLoadLineItemCause,
            String failedMessage);

    void reportDiscardedAd(LineItem lineItem, long elapsedTimeMillis, AdEvent.DiscardCause discardCause);

    void reportStoppedRotation(String adUnitId,
            String placementId,
            AdSlotResult adSlotResult,
            String requestId,
            int successful,
            long elapsedTimeMillis);

    void reportLoadLineItem(LineItem lineItem, long offset, long elapsedTimeMillis);

    /**
     * failureMessage rides along with the click and creative details of a loaded ad.
     */
    void reportLoadedAdDetails(LineItem lineItem, String dimensionSource, String offeringId, String creativeId, String clickUrl, String failureMessage);

    void reportDismissedAd(LineItem lineItem, long elapsedTimeMillis);

    void reportBannerCollapseDetails(LineItem lineItem, String dimensionSource, String offeringId, String creativeId, String clickUrl);

    void reportBannerExpandDetails(LineItem lineItem, String dimensionSource, String offeringId, String creativeId, String clickUrl);

    /**
     * shouldLoadInterstitialAd is passed as an int, not a boolean.
     */
    void reportDisplayedAd(LineItem lineItem, long loadTimeMillis, long elapsedTimeMillis, int shouldLoadInterstitialAd);

    void reportBackgroundedAd(LineItem lineItem, AdEvent.DisplayState displayState, long adOpenDurationMillis, long adRequestLatencyMillis, long highestPriceCents);

    void reportResumedAd(LineItem lineItem, AdEvent.DisplayState msSinceBackgroundedIsAnalytics, long msSinceBackgroundedIsFatal, boolean b);

    void reportQuartile(LineItem lineItem, int activityUUID);

    /**
     * Apart from the UUID, request ID and MemoryState, every measurement is a long, and
     * memoryTrimLevel is a String.
     */
    void reportMemoryStats(String activityUUID,
            String requestId,
            AdEvent.MemoryState memoryState,
            long isBackgrounded,
            long totalMemory,
            long isFinishing,
            long maxMemory,
            long triggerCause,
            String memoryTrimLevel);

    void reportUnavailable(String stateUuid, String requestId, AdSlotResult adSlotResult, AdEvent.FailedAdCause failedAdCause);

    void reportStop(LineItem lineItem, long direction, long zoneId);

    void reportShowLineItem(LineItem lineItem, long elapsedTimeMillis);


}
