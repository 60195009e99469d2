package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.adengine.SelectAdsResult;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends {@link DefaultAdRemoteService} to implement selectAds() call caching.  A cached
 * selectAds() result for a single slot is returned directly instead of performing a new request.
 *
 * Also implements the cache request mechanism which performs an additional selectAds() call
 * and stores its result if it is cacheable.
 */
public class DefaultCacheableAdRemoteService extends DefaultAdRemoteService {
    public static final String SELECT_CACHE_COMPLETED_NO_RESULT = "NO_RESULT";
    public static final String SELECT_CACHE_COMPLETED_RESULT_NOT_FOUND = "RESULT_NOT_FOUND";
    public static final String SELECT_CACHE_COMPLETED_NON_THIRD_PARTY = "NON_THIRD_PARTY";
    public static final String SELECT_CACHE_COMPLETED_HAS_IMPERSSION_CAP = "HAS_IMPRESSION_CAP";
    public static final String SELECT_CACHE_COMPLETED_MORE_THAN_ONE_LINE_ITEM = "MORE_THAN_ONE_LINE_ITEM";
    public static final String SELECT_CACHE_COMPLETED_RESULT_CACHED = "CACHED";

    private static final String LOG_TAG = DefaultCacheableAdRemoteService.class.getSimpleName();
    /**
     * Keyed by slot name and holding at most one result per slot; the request callback writes it
     * and selectAds() reads it.
     */
    protected final Map<String, SelectAdsResultCache> mSelectAdsCache = new ConcurrentHashMap<String, SelectAdsResultCache>();
    /**
     * A slot is in this map only while a cache request for it is in flight, and its value is when
     * that request started.
     */
    protected final Map<String, Long> mSelectAdsCacheRequestsInitialAttemptTime = new ConcurrentHashMap<String, Long>();
    protected static class SelectAdsResultCache {
        private long mFetchedTime;
        private AdSlotResult mResult;
        public SelectAdsResultCache(long fetchedTime, AdSlotResult result) {
            this.mFetchedTime = fetchedTime;
            this.mResult = result;
        }

        public long getFetchedTime() {
            return this.mFetchedTime;
        }

        public AdSlotResult getAdSlotResult() {
            return this.mResult;
        }
    }

    public DefaultCacheableAdRemoteService(final AnonymousAuthorizationProvider authProvider, final AdConfiguration config, final int clientId, final String adEngineHostUrlOverride) {
        super(authProvider, config, clientId, adEngineHostUrlOverride);
    }

    /**
     * Overrides the {@link DefaultAdRemoteService} selectAds() call to
     * take advantage of the selectAds() result cache.
     */
    @Override
    public void selectAds(List<String> slotNames, String requestId, AdTargetingParameters targetingParamOverrides, int maxLineItems, SelectAdsListener listener) {
        if (slotNames == null || slotNames.size() == 0) {
            AdLog.d(LOG_TAG, "Skipping selectAds() call because slotName is null or empty");
            return;
        }

        if (!this.mConfiguration.isSelectAdsCacheEnabled()) {
            super.selectAds(slotNames, requestId, targetingParamOverrides, maxLineItems, listener);
        } else {
            // If a result is cached, we return the cached result instead of performing the regular selectAds
            // request.
            boolean didCacheHandle = this.handleSelectAdsCacheCheck(slotNames, requestId, targetingParamOverrides, listener);
            // On a cache hit the listener has already been answered. The cache request below still
            // runs, so the entry just used can be refilled.
            if (!didCacheHandle) {

                // If the cache did not handle, we proceed with the regular selectAds call to provide real-time
                // ad results.
                super.selectAds(slotNames, requestId, targetingParamOverrides, maxLineItems, listener);
            }

            // Now that we performed the real-time result, we can perform the cache request call if necessary.
            this.performSelectAdsCacheRequestIfNecessary(slotNames, requestId, targetingParamOverrides, maxLineItems);
        }
    }

    /**
     * Handles the case which we can respond to the selectAds() call from the cache if possible
     * @return true if the call was handled by the cache, false if we didn't handle the call (meaning
     * we will proceed with the normal selectAds() call)
     */
    protected boolean handleSelectAdsCacheCheck(List<String> slotNames, String requestId, AdTargetingParameters targetingParamOverrides, SelectAdsListener listener) {
        // If we have more than one slot Name, we can currently skip attempting to use cached items since
        // we don't currently implement that usage here.
        boolean handled = false;
        // Only single-slot requests can be served from the cache.
        if (slotNames.size() != 1) {
            return handled;
        }

        String slotName = slotNames.get(0);
        // The entry is removed even if it has expired, so a cached result is served at most once
        // and stale entries are dropped on lookup.
        SelectAdsResultCache cachedResult = this.mSelectAdsCache.remove(slotName);
        // The TTL is in seconds; for example, a TTL of 300 means a result fetched more than 300000
        // ms ago is ignored.
        if (cachedResult != null && System.currentTimeMillis() - cachedResult.getFetchedTime() <= mConfiguration.getSelectAdsCacheTTL() * 1000L) {
            if (listener != null) {
                AdSlotResult cachedAdSlot = cachedResult.getAdSlotResult();

                // Set the requestId of this call on the cached result and reset its line items.
                cachedAdSlot.overrideRequestIdAndResetLineItems(requestId);

                List<AdSlotResult> cacheHitResults = new ArrayList<AdSlotResult>();
                cacheHitResults.add(cachedAdSlot);
                listener.onSelectAdsComplete(requestId, cacheHitResults);
            }

            long cachedResultDuration = System.currentTimeMillis() - cachedResult.getFetchedTime();
            AdLog.d(LOG_TAG, "selectAds succeeded with cache result for requestId: " + requestId + " targetingParamOverrides: " + targetingParamOverrides + " and slotNames: " + Arrays.toString(slotNames.toArray()));
            // No network call was made, so the timing fields are zero and the duration is the age
            // of the cached entry.
            this.reportSelectAdsSuccess(slotNames, requestId, 0, 0, 0, 0, cachedResultDuration);

            handled = true;
        }

        return handled;
    }

    /**
     * Performs a real time selectAds() call with cache request info to see if the returned
     * slot result is cacheable.  If the slot result is cacheable, we store it into the cache
     * using the slot name as the lookup key.
     */
    protected void performSelectAdsCacheRequestIfNecessary(List<String> slotNames, String requestId, AdTargetingParameters targetingParamOverrides, int maxLineItems) {
        // We can skip performing the cache request fetch if we don't have the conditions needed to make the call
        // (data network connected, lack of user session, etc)
        if (!SimpleHttpRequest.isDataNetworkConnected(this.mContext) || this.mAuthWorkerThreadHandler == null || this.mAuthWorkerThreadHandler.getUserSession() == null) {
            return;
        }

        // And same thing if we don't have one slot name
        if (slotNames.size() != 1) {
            return;
        }

        // And same thing if the provider has provided a blacklist config that contains the requested slot name
        String slotName = slotNames.get(0);
        // Slots on the configured blacklist are never prefetched.
        List<String> blackList = this.mConfiguration.getSelectAdsCacheBlacklist();
        if (blackList != null && blackList.contains(slotName)) {
            return;
        }

        // We do not perform another select ads cache request if there is one in progress for this slot name currently (debounce).
        synchronized (this.mSelectAdsCacheRequestsInitialAttemptTime) {
            if (this.mSelectAdsCacheRequestsInitialAttemptTime.containsKey(slotName)) {
                return;
            }

            this.mSelectAdsCacheRequestsInitialAttemptTime.put(slotName, System.currentTimeMillis());
        }

        if (this.mReportService != null) {
            this.mReportService.reportSelectAdsCacheRequest(slotNames.get(0), requestId);
        }

        // The cache connection timeout is in seconds and is converted to milliseconds; for
        // example, 5 becomes 5000.
        this.selectAdsInternal(slotNames, requestId, targetingParamOverrides, maxLineItems, (int) (mConfiguration.getSelectAdsCacheConnectionTimeout() * 1000L), true, 0, mConfiguration.getSelectAdsRetryMax(), new SelectAdsInternalListener() {
            @Override
            public void onSuccess(final SelectAdsResult result, final List<String> slotNames, final String requestId, final AdTargetingParameters targetingParamOverrides, final long callMs, final long authMs, final long selectAdsStartTime, final long prepareSelectAdsTime, final int retries) {
                // Perform a check to see if the response is cacheable.  If it is, we store it.
                long durationMs = System.currentTimeMillis() - selectAdsStartTime;
                String slotName = slotNames.get(0);
                Map<String, AdSlotResult> adSlotResults = result.getAds();
                if (adSlotResults == null || adSlotResults.size() == 0) {
                    // No response means it is uncacheable
                    onSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, retries, SELECT_CACHE_COMPLETED_NO_RESULT);
                    return;
                }

                AdSlotResult cachableResult = adSlotResults.get(slotName);
                if (cachableResult == null) {
                    // Nothing matching the slot name
                    onSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, retries, SELECT_CACHE_COMPLETED_RESULT_NOT_FOUND);
                    return;
                }

                // Exactly one line item is required. A null list or an empty list is reported with
                // the same MORE_THAN_ONE_LINE_ITEM code.
                if (cachableResult.ads == null || cachableResult.ads.size() != 1) {
                    // No line items, or more than one line item, means it is uncacheable
                    onSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, retries, SELECT_CACHE_COMPLETED_MORE_THAN_ONE_LINE_ITEM);
                    return;
                }

                LineItem lineItem = cachableResult.ads.get(0);
                if (lineItem.getAdCreativeType() != LineItem.AdCreativeType.ThirdParty) {
                    // Only third-party creatives can be cached
                    onSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, retries, SELECT_CACHE_COMPLETED_NON_THIRD_PARTY);
                    return;
                }

                // Any positive impression, event or daily event cap stops the result from being
                // cached.
                if (lineItem.getImpressionCap() > 0 || lineItem.getEventCap() > 0 || lineItem.getEventDailyCap() > 0) {
                    // Line items with impression or event caps are not cached
                    onSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, retries, SELECT_CACHE_COMPLETED_HAS_IMPERSSION_CAP);
                    return;
                }

                // Reset the cached result to have an empty request id since the request id will not be used in the cache
                cachableResult.overrideRequestIdAndResetLineItems("");

                // Otherwise the item is cacheable, we store it into the runtime cache lookup map so that the
                // next selectAds() call for the given slot name can use the result.
                mSelectAdsCache.put(slotName, new SelectAdsResultCache(System.currentTimeMillis(), cachableResult));
                // Each exit from onSuccess ends in this call, so the slot's in-flight marker is
                // always cleared.
                onSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, retries, SELECT_CACHE_COMPLETED_RESULT_CACHED);
            }

            @Override
            public void onFailure(final SelectAdsResult result, final List<String> slotNames, final String requestId, final AdTargetingParameters targetingParamOverrides, final long callMs, final long authMs, final long selectAdsStartTime, final long prepareSelectAdsTime, final int retries, final AdEvent.FailedSelectAdsCause cause) {
                long durationMs = System.currentTimeMillis() - selectAdsStartTime;
                // A failed request clears the slot's in-flight marker, so a later selectAds() can
                // try again.
                onSelectAdsCacheRequestFailed(slotNames.get(0), requestId, durationMs, retries, cause.causeString);
            }
        });
    }

    /**
     * Reports that the HTTP request to perform the selectAds() cache request has
     * completed.  This does not report whether the call to select ads has actually
     * returned a result, but rather how long it took for us to get the result and
     * perform some analysis on whether the result was cacheable.
     */
    protected void onSelectAdsCacheRequestCompleted(String slotName, String requestId, long durationMs, int retries, String message) {
        long initialAttemptTime = 0;
        // Removal happens under the same lock as the check in
        // performSelectAdsCacheRequestIfNecessary, so a new request for the slot can start only
        // after this one is cleared.
        synchronized (this.mSelectAdsCacheRequestsInitialAttemptTime) {
            if (this.mSelectAdsCacheRequestsInitialAttemptTime.containsKey(slotName)) {
                initialAttemptTime = this.mSelectAdsCacheRequestsInitialAttemptTime.remove(slotName);
            }
        }

        if (this.mReportService != null) {
            // The total covers every retry, measured from the time recorded when the request was
            // first started.
            long totalSelectAdsTimeIncludingRetries = System.currentTimeMillis() - initialAttemptTime;
            this.mReportService.reportSelectAdsCacheRequestCompleted(slotName, requestId, durationMs, totalSelectAdsTimeIncludingRetries, retries, message);
        }
    }

    /**
     * Reports that the HTTP request to perform the selectAds() cache request has
     * failed.
     */
    protected void onSelectAdsCacheRequestFailed(String slotName, String requestId, long durationMs, int retries, String cause) {
        long initialAttemptTime = 0;
        synchronized (this.mSelectAdsCacheRequestsInitialAttemptTime) {
            if (this.mSelectAdsCacheRequestsInitialAttemptTime.containsKey(slotName)) {
                initialAttemptTime = this.mSelectAdsCacheRequestsInitialAttemptTime.remove(slotName);
            }
        }

        if (this.mReportService != null) {
            long totalSelectAdsTimeIncludingRetries = System.currentTimeMillis() - initialAttemptTime;
            this.mReportService.reportSelectAdsCacheRequestFailed(slotName, requestId, durationMs, totalSelectAdsTimeIncludingRetries, retries, cause);
        }
    }
}
