package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Controller for interstitial ads.
 */
class InterstitialController extends BaseInterstitialController implements InterstitialAd, SelectAdsListener {

    private static final String LOAD_TIMEOUT_MESSAGE = "timeout";

    /** Log tag for InterstitialController. */
    private static final String LOG_TAG = InterstitialController.class.getSimpleName();

    /** Interstitial ad delegate. */
    private InterstitialAdDelegate mAdDelegate;

    /** Close delay callback. */
    private Runnable mCloseDelayRunnable = null;

    /** Whether closing ad is allowed. */
    private boolean mCloseAllowed = false;

    /** Close delay in seconds. */
    private int mCloseDelaySec = 0;

    /** Remaining close delay in ms. */
    private long mRemainingCloseDelay = 0;

    /** Close delay start time in ms. */
    private long mCloseDelayStartTime = 0;

    /** Select ads request start time. */
    private long mRequestStartTime = 0;

    /** Display timeout callback. */
    private Runnable mDisplayTimeoutRunnable = null;

    /** Creative Load Timeout Runnable. */
    private Runnable mCreativeLoadTimeoutRunnable = null;

    /** Facebook delegate. */
    private FacebookDelegate mFBDelegate = null;

    /** Number of times load is retried during current call to loadAd. */
    private int mRetryCount = 0;

    /** Runnable called upon load timeout. */
    private final Runnable mLoadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AdLog.i(LOG_TAG, "Failed to load a creative on time");
            if (mCreativeAdapter != null) {
                // The half-loaded creative is destroyed, so a late load callback from it no longer
                // matches mCreativeAdapter and is ignored.
                mCreativeAdapter.destroyAd();
                mCreativeAdapter = null;
            }

            cancelCreativeLoadTimeout();
            cancelRetryLoadWaitDelay();
            // The retry wait is cancelled first so that retryLoad cannot start another pass after
            // the slot has been failed.
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.Timeout, LOAD_TIMEOUT_MESSAGE);
        }
    };

    /** Runnable for retrying loads after failures. */
    private final Runnable mRetryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            retryLoad();
        }
    };

    /** Random number used for determining if we should show the interstitial, based on the configuration. */
    private final Random mRandom = new Random();

    /** Whether or not we should pretend like the ad is being shown. */
    private boolean mPretendToShowAd;

    /**
     * Construct an InterstitialController for the specified context & targeting parameters.
     * @param context Context in which to present ads.
     * @param interstitialControllerParameters {@link InterstitialControllerParameters} data class encapsulating necessary parameters.
     */
    public InterstitialController(Context context, InterstitialControllerParameters interstitialControllerParameters) {
        super(context, interstitialControllerParameters);

        // Determine if we should pretend to show the ad.
        mPretendToShowAd = !shouldShowAd();
    }

    /**
     * Returns whether or not the ad should show the ad.
     * @return true if the ad should be shown, false if the ad should be skipped.
     */
    protected boolean shouldShowAd() {
        boolean showAd = true;
        int adFrequency = getConfiguration().getDefaultInterstitialAdFrequency();
        if (adFrequency <= 0) {
            showAd = false;
        } else if (adFrequency < 100) {
            // Draws a value from 1 to 100 inclusive, so the ad shows when the draw is at most
            // adFrequency. For example, a frequency of 30 shows on draws 1 to 30, which is about
            // 30% of calls. A frequency of 100 or more always shows, and zero or less never shows.
            int randomPercentage = mRandom.nextInt(100) + 1;
            if (randomPercentage > adFrequency) {
                showAd = false;
            }
        }
        return showAd;
    }

    /**
     * Create a CreativeAdapter for the specified ad.
     * @param ad LineItem to use to create CreativeAdapter.
     * @return CreativeAdapter to use to present creative.
     */
    CreativeAdapter createCreativeAdapter(LineItem ad) {
        CreativeAdapter creativeAdapter = null;
        switch (ad.getAdCreativeType()) {
            case Image:
                creativeAdapter = new ImageCreativeAdapter(ad, ImageCreativeAdapter.PlacementType.Interstitial, this, getReportService());
                break;
            case Rich:
                if (ad.hasInternalFeaturesAccess()) {
                    creativeAdapter = new MRAIDInternalCreativeAdapter(ad, MRAIDWebView.PlacementType.Interstitial, this, mFBDelegate, getReportService());
                } else {
                    creativeAdapter = new MRAIDCreativeAdapter(ad, MRAIDWebView.PlacementType.Interstitial, this, getReportService());
                }
                break;
            case Video:
                creativeAdapter = new VideoCreativeAdapter(ad, this, getReportService());
                break;
            case ThirdParty:
                String providerId = ad.getProviderId();
                if (providerId != null) {
                    Class creativeAdapterFactoryClass = null;
                    // Only the "mopub" provider maps to a factory class. Any other provider id
                    // leaves the class null and yields no adapter.
                    if (providerId.equals("mopub")) {
                        creativeAdapterFactoryClass = ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory");
                    }
                    Map<String, Object> creativeAdapterFactoryParameters = new HashMap<String, Object>();
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryAppID", mAppId);
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryAd", ad);
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryDelegate", this);
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryReportService", getReportService());
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryAdConfiguration", getConfiguration());
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryAdImpressionDetails", getLocalTargetingParameters());
                    creativeAdapterFactoryParameters.put("CreativeAdapterFactoryClientConfigOptions", getClientConfigOptions());
                    if (creativeAdapterFactoryClass != null) {
                        // The factory's static instantiate(CreativeAdapterType, Map) is invoked
                        // with a null receiver. The map keys above are what it reads.
                        ReflectionMethod method = new ReflectionMethod(creativeAdapterFactoryClass, "instantiate", CreativeAdapterType.class, Map.class);
                        Object creativeAdapterObject = method
                                .invokeObject(null, CreativeAdapterType.CreativeInterstitialAdapter, creativeAdapterFactoryParameters);
                        // Any non-adapter result, including null, is rejected.
                        if (creativeAdapterObject instanceof CreativeAdapter) {
                            creativeAdapter = (CreativeAdapter) creativeAdapterObject;
                        } else {
                            AdLog.e(LOG_TAG, "CreativeAdapterObject loaded through reflection is not an instance of CreativeAdapter. (Likely null)");
                        }
                    } else {
                        AdLog.e(LOG_TAG, "CreativeAdapterFactoryClass loaded through reflection is null.");
                    }
                }
                break;
            default:
                break;
        }

        // A null return makes the caller report ContentUnsupported for this item and move on.
        if (creativeAdapter == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + ad.getAdCreativeType() + ", " + ad.getProviderId() + "]");
        }
        return creativeAdapter;
    }

    /**
     * Determine whether creative pre-cached by the controller has expired.
     * @return true if the ad has expired, false otherwise.
     */
    private boolean isPrecacheExpired() {
        boolean expired = true;
        if (mAdResult != null && mAdResult.ad != null && mLoadState == Interstitial.LoadState.AD_READY) {
            long loadCompleteTimeDelta = System.currentTimeMillis() - mLoadCompleteTime;
            long loadStartTimeDelta = System.currentTimeMillis() - mLoadStartTime;
            // A negative delta means the wall clock moved backwards since the load. In that case
            // expired stays true and the precache is discarded.
            if (loadCompleteTimeDelta >= 0 && loadStartTimeDelta >= 0) {
                expired = false;
                int precacheTTL = mAdResult.ad.getPrecacheTTL();
                if (precacheTTL <= 0) {
                    precacheTTL = getConfiguration().getPrecacheTTL();
                }
                // Whole seconds, truncated, are compared strictly against the TTL. With a TTL of
                // 300, a delta of 300999 ms gives 300 and is not expired. A delta of 301000 ms
                // gives 301 and is expired.
                if (loadCompleteTimeDelta / 1000 > precacheTTL) {
                    expired = true;
                }
            }
        } else {
            // With no ready ad there is nothing to discard, so this reports not expired rather
            // than expired.
            expired = false;
        }
        return expired;
    }

    /**
     * Returns an id for the current request.
     * @return Request id.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Attempt to pre-cache the interstitial.
     */
    public void precache() {
        // Handle a precache attempt in FAILED state.
        // This state will happen when user precaches after
        // a previous AdSlot failed.
        if (getLoadState() == Interstitial.LoadState.FAILED) {
            // A FAILED slot is reset and then loaded again below, rather than ignored.
            reset(true);
        } else if (isPrecacheExpired()) {
            // Destroy the current creative if it has expired
            getReportService().reportDiscardedAd(mAdResult.ad, System.currentTimeMillis() - mLoadCompleteTime, AdEvent.DiscardCause.PrecacheExpired);
            mLoadState = Interstitial.LoadState.IDLE;
            reset(true);
            notifyDelegateExpiredAd();
        } else if (getLoadState() != Interstitial.LoadState.IDLE) {
            // in all other states, do nothing
            return;
        }

        // We want the ad controller call to pre-cache, but not show the ad.
        if (mPretendToShowAd) {
            // In pretend mode the delegate is told the ad loaded at once. The real load below
            // still runs.
            notifyDelegateLoadedAd();
        }

        if (MeldelixAdsManager.memoryFeatureEnabled) {
            AdLog.m(LOG_TAG, "precaching " + getAdSlotName(), getActivityContext());
            HashMap<String, Object> memoryStatsBefore = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), "Precaching " + getAdSlotName());

            getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.BeforePrecache, (Long) memoryStatsBefore.get("USED_PSS"), (Long) memoryStatsBefore.get("AVAILABLE_PSS"),
                    MeldelixAdsManager.getMemoryThreshold(), (Long) memoryStatsBefore.get("THRESHOLD_PSS"), (Long) memoryStatsBefore.get("TOTAL_DEVICE_MEM"),
                    (String) memoryStatsBefore.get("MESSAGE"));

            // Check heap usage before starting new load. If above threshold don't precache
            Boolean aboveMemThresh = (Boolean) memoryStatsBefore.get("IS_WITHIN_MEMORY_THRESHOLD");
            // The load is refused only when the threshold check is enabled and usage is outside
            // the threshold. The failure carries the utility's message.
            if (MeldelixAdsManager.isMemoryThresholdEnabled() && !aboveMemThresh) {
                AdEvent.FailedLoadAdCause cause = AdEvent.FailedLoadAdCause.MemoryThreshold;
                handleAdLoadFailure(cause, (String) memoryStatsBefore.get("MESSAGE"));
            } else {
                loadAd();
                if (MeldelixAdsManager.memoryFeatureEnabled) {
                    HashMap<String, Object> memoryStatsAfter = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), "After precaching " + getAdSlotName());
                    getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.AfterPrecache, (Long) memoryStatsAfter.get("USED_PSS"),
                            (Long) memoryStatsAfter.get("AVAILABLE_PSS"), MeldelixAdsManager.getMemoryThreshold(), (Long) memoryStatsAfter.get("THRESHOLD_PSS"),
                            (Long) memoryStatsAfter.get("TOTAL_DEVICE_MEM"), (String) memoryStatsAfter.get("MESSAGE"));
                }
            }
        } else {
            loadAd();
        }
    }

    /**
     * Show the interstitial immediately if it has been loaded.
     */
    public void show() {
        show(null, false);
    }


    /**
     * Show the interstitial immediately if it has been loaded, with an explicitly specified context.
     * @param activityContext Activity in which to display the interstitial.
     */
    public void show(Activity activityContext) {
        show(activityContext, false);
    }

    /**
     * Show the interstitial if it has been loaded. Otherwise show will be called once the ad is loaded.
     * @param precachedOnly only show ads that are loaded already, if not loaded nothing is shown
     */
    public void show(boolean precachedOnly) {
        show(null, precachedOnly);
    }

    /**
     * Show the interstitial if it has been loaded with an explicitly specified context.
     * @param activityContext Activity in which to display the interstitial.
     * @param precachedOnly Set whether only show ads that are loaded already.
     */
    protected void show(Activity activityContext, boolean precachedOnly) {
        // Only show the interstitial if the ad is idle.
        if (getDisplayState() == Interstitial.DisplayState.IDLE) {
            // A pretend show never displays anything. The skip is reported, the delegate is told,
            // and the decision is redrawn for the next show.
            if (mPretendToShowAd) {
                // Report the skipped ad.
                getReportService().reportSkippedAd(getAdSlotName(), getAdSlotType());
                notifyDelegateSkippedAd();

                // Regenerate the pretend show ad status.
                mPretendToShowAd = !shouldShowAd();
            } else {
                // If we are going to show the ad, destroy the current creative if it has expired
                if (isPrecacheExpired()) {
                    // The discard report reads mAdResult.ad and mLoadCompleteTime, so it runs
                    // before reset.
                    getReportService().reportDiscardedAd(mAdResult.ad, System.currentTimeMillis() - mLoadCompleteTime, AdEvent.DiscardCause.PrecacheExpired);
                    mLoadState = Interstitial.LoadState.IDLE;
                    reset(true);
                }
                // When a client-targeted creative has just started loading, precachedOnly is
                // forced false. The show then waits for that load instead of giving up because
                // nothing is ready.
                super.show(activityContext, tryLoadingClientTargetedCreative() ? false : precachedOnly);
            }
        }
    }

    /**
     * Shows whether an ad has been fully loaded.
     * @return True if ad is loaded.
     */
    public boolean isLoaded() {
        return getLoadState() == Interstitial.LoadState.AD_READY;
    }

    /*
     * Notify controller that the host activity has resumed.
     */
    public void onResumeActivity() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onCallerActivityResume();
        }
    }

    /*
     * Notify controller that the host activity has paused.
     */
    public void onPauseActivity() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onCallerActivityPause();
        }
    }

    /**
     * Release all resources used by the controller.
     * Only use this method once you are finished with the interstitial. It cannot be used again after this call.
     */
    public void destroy() {
        super.destroy();

        // When destruction is deferred, the delegates are kept so that pending callbacks can still
        // reach them.
        if (!mDestroyDeferred) {
            mAdDelegate = null;
            mFBDelegate = null;
        }
    }

    /**
     * Set the interstitial delegate that receives interstitial ad callbacks.
     * @param delegate Interstitial delegate.
     */
    public void setDelegate(InterstitialAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    /**
     * Gets the interstitial delegate that receives interstitial ad callbacks.
     * @return Interstitial delegate.
     */
    public InterstitialAdDelegate getDelegate() {
        return mAdDelegate;
    }

    /**
     * Set the facebook delegate that receives facebook callbacks.
     * @param delegate Facebook delegate.
     */
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mFBDelegate = delegate;
    }

    // INTERSTITIAL HELPERS

    /**
     * Invoked once the select ads request completes.
     * @param requestId Id of the request that provided results.
     * @param results List of {@link AdSlotResult} results.
     */
    public void onSelectAdsComplete(final String requestId, final List<AdSlotResult> results) {
        MeldelixAdsManager.makeTrackCall("ZADE_tracing", "i12_selectAdsDidComplete", getAdSlotName(), null, null, null,
                Integer.toString(results.size()),
                Long.toString(System.currentTimeMillis() - mRequestStartTime));

        // If we are not still attempting this request, no-op
        if (mRequestId == null || !mRequestId.equals(requestId)) {
            return;
        }
        mAdResult = null;
        // Only the first slot result is used. The request names a single slot.
        if (results.size() > 0) {
            mAdResult = results.get(0);
        }

        if (mAdResult == null) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "mAdResult was null");
        } else if (!TextUtils.isEmpty(mAdResult.serverUnfulfilledBitmask)) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.Unfulfilled, mAdResult.errorMessage);
        } else {
            // reset retry count for the new ad loading session
            mRetryCount = 0;

            // start load timeout runnable.
            if (canRetryLoad()) {
                startLoadTimeout();
            }

            // Set up to successfully fail at end of list of retries with unfulfilled
            mFailedLoadAdCause = AdEvent.FailedLoadAdCause.Unfulfilled;

            // Try loading the creatives being returned
            loadNextCreative();
        }
    }

    /**
     * Start load timeout runnable for cancelling long ad loading sessions.
     */
    private void startLoadTimeout() {
        long timeoutMS = getLoadTimeoutMS();
        getHandler().postDelayed(mLoadTimeoutRunnable, timeoutMS);
        AdLog.i(LOG_TAG, "Started load timeout for " + timeoutMS + "ms");
    }

    /**
     * Retreive the timeout duration in ms that is configued for the creatives.
     * @return timeout duration in ms.
     */
    private long getLoadTimeoutMS() {
        // A per-ad value of 0 or less falls back to the configuration. For example, 10 s gives
        // 10000 ms.
        long timeoutSeconds = mAdResult.loadTimeoutSeconds;
        if (timeoutSeconds <= 0) {
            timeoutSeconds = getConfiguration().getLoadTimeoutSeconds();
        }
        return timeoutSeconds * 1000;
    }

    /**
     * Cancel load timeout callback.
     */
    private void cancelLoadTimeout() {
        getHandler().removeCallbacks(mLoadTimeoutRunnable);
    }

    /**
     * Check if load can be reattempted.
     * @return True if load can be reattempted.
     */
    private boolean canRetryLoad() {
        // Both the configuration and the current result must allow retries.
        return canRetryLoadForConfiguration(getConfiguration()) && mAdResult.shouldRetryLoad;
    }

    /**
     * Check if the a load is eligible for retry.
     * @param configuration the configuration instance
     * @return true if the load should be retried
     */
    protected boolean canRetryLoadForConfiguration(AdConfiguration configuration) {
        return configuration.shouldRetryInterstitialLoad();
    }

    /**
     * Start wait delay after failed load to retry the creatives that were attempted.
     */
    private void waitAndRetryLoad() {
        // mRetryCount is still 0 before the first retry, because retryLoad increments it only when
        // the delay fires. The first wait is therefore the plain base duration.
        long waitDurationMS = getRetryWaitDurationMS(mRetryCount);
        getHandler().postDelayed(mRetryLoadRunnable, waitDurationMS);
        AdLog.i(LOG_TAG, "Started retry load timeout for " + waitDurationMS + "ms");
    }

    /**
     * Retrieve the duration in ms that we should wait before retrying to load creatives.
     * @param retryCount the number of times we have already retried ad loading.
     * @return duration in ms.
     */
    private long getRetryWaitDurationMS(int retryCount) {
        AdConfiguration configuration = getConfiguration();
        long durationSeconds = configuration.getLoadRetryDurationSeconds();
        float backoffExponent = configuration.getLoadRetryBackoffExponent();
        long adDurationSeconds = mAdResult.loadRetryDurationSeconds;
        float adBackoffExponent = mAdResult.loadRetryBackoffExponent;

        // Use non-zero duration and exponent from ad if present
        if (adDurationSeconds > 0) {
            durationSeconds = adDurationSeconds;
        }
        if (adBackoffExponent > 0.0f) {
            backoffExponent = adBackoffExponent;
        }

        // The double product is truncated back into the long. With a base of 5 s and an exponent
        // of 1.5, retry 1 waits 7 s, not 7.5 s. With an exponent of 2.0, retry 3 waits 5 * 8 = 40
        // s, which is 40000 ms.
        durationSeconds *= Math.pow(backoffExponent, retryCount);
        return durationSeconds * 1000;
    }

    /**
     * Cancel load retry delay callback.
     */
    private void cancelRetryLoadWaitDelay() {
        getHandler().removeCallbacks(mRetryLoadRunnable);
    }

    /**
     * Retry load for InterstitialController.
     */
    private void retryLoad() {
        // Incremented before the pass, so the next waitAndRetryLoad uses a longer backoff.
        mRetryCount++;

        AdLog.i(LOG_TAG, "Retrying to load line items.  Retry count=" + mRetryCount);
        // All marks are cleared so the whole list can be attempted again in list order.
        for (LineItem ad : mAdResult.ads) {
            ad.resetAttemptedLoad();
        }

        loadNextCreative();
    }

    /**
     * Try to load a creative.
     */
    private void loadNextCreative() {

        boolean isSuccess = false;

        if (mAdResult == null) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "mAdResult was null");
        } else if (mAdResult.ads == null || mAdResult.ads.size() == 0) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.InvalidSelectAdsResult, mAdResult.errorMessage);
        } else {
            // Iterate through the ads in this batch.
            for (LineItem ad : mAdResult.ads) {
                // If we are idle, don't try loading the client targeted, but do try to load them if we are loading the normal creative
                if (getDisplayState() == Interstitial.DisplayState.IDLE && ad.hasClientTargeting() || ad.hasAttemptedLoad()) {
                    continue;
                } else {
                    // Mark the ad as attempted, and attempt to create an adapter for it.
                    ad.onAttemptedLoad();
                    AdValidation validation;

                    // Check client targeting
                    if (!isClientTargetingValid(ad)) {
                        // Items with invalid client targeting are skipped without counting toward
                        // mCreativesAttempted or being reported as loaded.
                        mClientTargetingFailed = true;
                        continue;
                    }

                    // The report gets the index before the increment, so the first reported item
                    // has index 0.
                    getReportService().reportLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);
                    mCreativesAttempted++;

                    // Validate the ad model
                    validation = validateAdModel(ad);
                    if (!validation.isValid()) {
                        mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                        getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidLineItem,
                                validation.errorMessage);
                    } else {
                        CreativeAdapter adapter = createCreativeAdapter(ad);
                        if (adapter == null) {
                            mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                            getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.ContentUnsupported,
                                    "could not create adapter");
                        } else {
                            validation = adapter.validateAd();
                            if (!validation.isValid()) {
                                // Be sure to clear out adapters we do not intend to keep
                                if (adapter != null) {
                                    adapter.destroyAd();
                                }
                                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidContent,
                                        validation.errorMessage);
                            } else {
                                mCloseDelaySec = ad.getInterstitialCloseDelay();
                                // A negative per-ad delay means the ad has none, so the configured
                                // default applies. Zero is kept and means closable at once.
                                if (mCloseDelaySec < 0) {
                                    mCloseDelaySec = getConfiguration().getDefaultInterstitialCloseDelaySeconds();
                                }

                                // Only one adapter is held at a time. The previous one gets
                                // onBeforeDestroy and is destroyed before the new one replaces it.
                                if (mCreativeAdapter != null) {
                                    onBeforeDestroy(mCreativeAdapter);
                                    mCreativeAdapter.destroyAd();
                                    mCreativeAdapter = null;
                                }
                                // Persist the adapter, report we are cleared to load the ad, and load the ad.
                                mCreativeAdapter = adapter;
                                mCreativeAdapter.setPlayerId(mPlayerId);
                                mCreativeAdapter.setSnid(mSnid);
                                mCreativeAdapter.setZid(mZid);
                                mCreativeAdapter.setAppId(mAppId);
                                mCreativeAdapter.setClientId(mClientId);
                                // Records which item the current adapter belongs to. Timeouts,
                                // failure reports and click handling read mAdResult.ad.
                                mAdResult.ad = ad;
                                isSuccess = true;
                                onCreatedCreativeAdapter(mCreativeAdapter);
                            }
                        }
                    }
                    if (isSuccess) {
                        // Only the first item that yields a valid adapter is loaded. The rest
                        // remain as fallbacks for later failures.
                        break; // only load / try to load the first successful creative
                    }
                }
            }

            MeldelixAdsManager.makeTrackCall("ZADE_tracing", "i12_loadNextCreative", getAdSlotName(), isSuccess ? "foundAd" : "failed", null, null, null,
                    Integer.toString(mCreativesAttempted));

            // Determine whether we launch an ad, retry loading all ads, or present a variety of failure types.
            if (isSuccess) {
                loadAdCreative();
            } else if (canRetryLoad() && mDisplayState == Interstitial.DisplayState.IDLE) {
                waitAndRetryLoad();
            } else {
                handleAdLoadFailure(mFailedLoadAdCause, "No more creatives to fallback to");
            }
        }

    }

    /**
     * Attempt to load client-targeted creatives for the ads returned by the server
     * @return boolean True if an ad is being loaded or will be loaded momentarily
     */
    private boolean tryLoadingClientTargetedCreative() {
        boolean isSuccess = false;

        if (mAdResult == null || mAdResult.ads == null || mAdResult.ads.size() == 0) {
            return false;
        }
        // Iterate through the ads in this batch.
        for (LineItem ad : mAdResult.ads) {
            // Only items listed before the one already loading may replace it. Reaching the
            // in-flight item ends the search, so it is never restarted by itself.
            if (getLoadState() == Interstitial.LoadState.LOADING_AD && ad == mAdResult.ad) {
                // We are already trying to load the creative
                break;
            }
            if (!ad.hasClientTargeting() || ad.hasAttemptedLoad()) {
                continue;
            }

            // Attempt to create an adapter for it.
            ad.onAttemptedLoad();
            AdValidation validation;

            // Check client targeting
            if (!isClientTargetingValid(ad)) {
                mClientTargetingFailed = true;
                continue;
            }

            getReportService().reportLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);
            mCreativesAttempted++;

            // Validate the ad model
            validation = validateAdModel(ad);
            if (!validation.isValid()) {
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidLineItem,
                        validation.errorMessage);
            } else {
                CreativeAdapter adapter = createCreativeAdapter(ad);
                if (adapter == null) {
                    getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.ContentUnsupported,
                            "could not create adapter");
                } else {
                    validation = adapter.validateAd();
                    if (!validation.isValid()) {
                        // Be sure to clear out adapters we do not intend to keep
                        if (adapter != null) {
                            adapter.destroyAd();
                        }
                        getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidContent,
                                validation.errorMessage);
                    } else {
                        isSuccess = true;
                        if (getLoadState() == Interstitial.LoadState.LOADING_AD && ad != mAdResult.ad) {
                            getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.AdAbandoned,
                                "abandoned for client targeting");
                        }
                        // Re-set the attempted state for older creatives; we can retry them (using the new data for already downloaded assets)
                        mAdResult.ad.resetAttemptedLoad();

                        // Reset the load start time
                        long partialPrecacheDuration = 0;
                        // Load time already spent counts as partial precache time only when a load
                        // was under way or complete. From IDLE it stays 0.
                        if (getLoadState() != Interstitial.LoadState.IDLE) {
                            partialPrecacheDuration = System.currentTimeMillis() - mLoadStartTime;
                        }
                        mLoadStartTime = System.currentTimeMillis();

                        // Log that we are re-starting an ad load, if we are
                        getReportService().reportRestartLoadAd(ad, getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(), partialPrecacheDuration);
                        // Track whether the restart is caused by first load or an existing load
                        mRestartState = mLoadState == Interstitial.LoadState.LOADING_AD ? AdEvent.RestartState.Loading : AdEvent.RestartState.Complete;

                        mCloseDelaySec = ad.getInterstitialCloseDelay();
                        if (mCloseDelaySec < 0) {
                            mCloseDelaySec = getConfiguration().getDefaultInterstitialCloseDelaySeconds();
                        }


                        if (mCreativeAdapter != null) {
                            onBeforeDestroy(mCreativeAdapter);
                            mCreativeAdapter.destroyAd();
                            mCreativeAdapter = null;
                        }
                        // Persist the adapter, report we are cleared to load the ad, and load the ad.
                        mCreativeAdapter = adapter;
                        mCreativeAdapter.setPlayerId(mPlayerId);
                        mCreativeAdapter.setSnid(mSnid);
                        mCreativeAdapter.setZid(mZid);
                        mCreativeAdapter.setAppId(mAppId);
                        mCreativeAdapter.setClientId(mClientId);
                        mAdResult.ad = ad;
                        mLoadState = Interstitial.LoadState.LOADING_AD;

                        onCreatedCreativeAdapter(mCreativeAdapter);
                        loadAdCreative();
                    }
                }
            }
            if (isSuccess) {
                break; // only load / try to load the first successful creative
            }
        }
        return isSuccess;
    }

    /**
     * Retrieves whether closing this ad is allowed.
     * @return true if it can be closed, false otherwise.
     */
    public boolean isCloseAllowed() {
        return mCloseAllowed;
    }

    /**
     * Start interstitial close delay count down.
     */
    protected void startCloseDelay() {
        // Override SuperInterstitial close delay
        mCloseDelayRunnable = new Runnable() {
            @Override
            public void run() {
                setCloseAllowed();
            }
        };

        if (mCloseDelaySec > 0) {
            // The cast to long happens before multiplying, so large delays cannot overflow int.
            // The start time is recorded for pauseCloseDelayTimer.
            getHandler().postDelayed(mCloseDelayRunnable, (long) mCloseDelaySec * 1000);
            mCloseDelayStartTime = System.currentTimeMillis();
        } else {
            // A delay of 0 or less makes the ad closable at once.
            setCloseAllowed();
        }
    }

    /**
     * Cancel the close delay timer.
     */
    void cancelCloseDelay() {
        if (mCloseDelayRunnable != null) {
            getHandler().removeCallbacks(mCloseDelayRunnable);
            mCloseDelayRunnable = null;
        }
    }

    /**
     * Restart the close delay timer.
     */
    public void restartCloseDelay() {
        // The pending runnable is cancelled first, so at most one close timer is ever posted.
        cancelCloseDelay();
        startCloseDelay();
    }

    /** Pause the close delay timer. */
    public void pauseCloseDelayTimer() {
        long delta = System.currentTimeMillis() - mCloseDelayStartTime;
        // Remaining = delay - elapsed. For example, a 5 s delay paused after 1200 ms leaves 3800
        // ms. If the delay already ran out, the result is 0 or negative and resume posts nothing.
        mRemainingCloseDelay = ((long) mCloseDelaySec * 1000) - delta;
        cancelCloseDelay();
    }

    /** Resume the close delay timer. */
    public void resumeCloseDelayTimer() {
        if (mRemainingCloseDelay > 0) {
            mCloseDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    setCloseAllowed();
                }
            };
            mCloseDelayStartTime = System.currentTimeMillis() + mRemainingCloseDelay - ((long) mCloseDelaySec * 1000);
            getHandler().postDelayed(mCloseDelayRunnable, mRemainingCloseDelay);
        }
        // Cleared so that a second resume without a pause does not post another timer.
        mRemainingCloseDelay = 0;
    }

    /**
     * Enable the close button.
     */
    public void setCloseAllowed() {
        mCloseAllowed = true;
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onCloseAllowedChanged();
        }
    }

    /**
     * InterstitialController overrides method to handle creative timeout. Starts creative load timeout on ads provided by third parties.
     */
    void startCreativeLoadTimeout() {
        int providerTimeout = mAdResult.ad.getProviderTimeout();
        // Only a negative ad value falls back to the configuration. An ad value of 0 disables the
        // timer for that creative.
        if (providerTimeout < 0) {
            providerTimeout = getConfiguration().getProviderTimeout();
        }
        // No creative timer is set for the item that equals mAdResult.lastAd, or when the resolved
        // timeout is 0 or less.
        if (providerTimeout > 0 && mAdResult.ad != mAdResult.lastAd) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Starting Creative load time out.");
            }

            mCreativeLoadTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onCreativeLoadTimeout();
                }
            };
            // The cast to long happens before multiplying, so large second counts cannot overflow
            // int.
            getHandler().postDelayed(mCreativeLoadTimeoutRunnable, (long) providerTimeout * 1000);
        } else {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Not Starting Creative load time out");
            }
        }
    }

    /**
     * Creative load timed out.
     */
    private void onCreativeLoadTimeout() {
        // A timer that fires after the load finished or failed is ignored. Only a creative still
        // loading moves on to the next one.
        if (getLoadState() == Interstitial.LoadState.LOADING_AD) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Creative load timed out.");
            }
            getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.LoadContentTimeout,
                    "onCreativeLoadTimeout");
            loadNextCreative();
        }
    }

    /**
     * Cancels creative load timeout.
     */
    void cancelCreativeLoadTimeout() {
        if (mCreativeLoadTimeoutRunnable != null) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Cancelling Creative load time out.");
            }
            getHandler().removeCallbacks(mCreativeLoadTimeoutRunnable);
            mCreativeLoadTimeoutRunnable = null;
        }
    }

    /**
     * Starts display timeout.
     */
    void startDisplayTimeout() {
        final long TIMEOUT = (long)getConfiguration().getDefaultInterstitialTimeoutSeconds() * 1000;

        AdLog.d(LOG_TAG, "startDisplayTimeout: " + TIMEOUT);

        mDisplayTimeoutRunnable = new Runnable() {
            public void run() {
                onDisplayTimeout();
            }
        };
        getHandler().postDelayed(mDisplayTimeoutRunnable, TIMEOUT);
    }

    /**
     * Logs failed to load ad and fails the whole AdSlot.
     */
    private void onDisplayTimeout() {
        AdLog.d(LOG_TAG, "onDisplayTimeout");
        // An abandoned line item is reported only if a creative was actually loading. The slot
        // fails in every case.
        if (mLoadState == Interstitial.LoadState.LOADING_AD && mCreativeAdapter != null && mAdResult != null) {
            getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.AdAbandoned, "displayTimeout");
        }

        // Fail the whole AdSlot
        handleAdLoadFailure(AdEvent.FailedLoadAdCause.Timeout, "onDisplayTimeout");
    }

    /**
     * Cancels the timeout for displaying a creative.
     */
    void cancelDisplayTimeout() {
        AdLog.d(LOG_TAG, "cancelDisplayTimeout");

        if (mDisplayTimeoutRunnable != null) {
            getHandler().removeCallbacks(mDisplayTimeoutRunnable);
            mDisplayTimeoutRunnable = null;
        }
    }

    /**
     * Override for InterstitialController, makes a server call to load a creative.
     */
    protected void loadAd() {
        // A new select-ads request is made only from IDLE. Calls in any other state are no-ops.
        if (getLoadState() == Interstitial.LoadState.IDLE) {
            super.loadAd();

            // keep track of request start time for correlating requests with responses
            mRequestStartTime = System.currentTimeMillis();
            getRemoteService().selectAds(Collections.singletonList(getAdSlotName()), mRequestId, getLocalTargetingParameters(),
                    getConfiguration().getMaxInterstitialLineItems(), this);
            MeldelixAdsManager.makeTrackCall("ZADE_tracing", "i12_loadAd",
                    getAdSlotName(), null, null, null,
                    Integer.toString(getConfiguration().getMaxInterstitialLineItems()), "madeSelectAdsCall");
        }
    }

    /**
     * Override the reset method to stop ad load retry logic, timeout logic, etc.
     * @param destructive boolean Force a full reset of the state.
     */
    protected void reset(boolean destructive) {
        // make sure to stop ad retries.
        cancelRetryLoadWaitDelay();

        // make sure to stop ad timeout.
        cancelLoadTimeout();

        super.reset(destructive);

        // Regenerate the pretend show ad status.
        mPretendToShowAd = !shouldShowAd();
        // A later ad must wait out its own close delay.
        mCloseAllowed = false;
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.CreativeAdapterDelegate
     */
    public void onLoadedAd(CreativeAdapter creativeAdapter) {
        // Callbacks from adapters that were already replaced are ignored. A stale success must not
        // complete the current load.
        if (mCreativeAdapter == creativeAdapter) {
            cancelLoadTimeout();
            super.onLoadedAd(creativeAdapter);
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.CreativeAdapterDelegate
     */
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String error) {
        // Only handle failures of the current adapter.
        if (mCreativeAdapter == creativeAdapter) {
            cancelCreativeLoadTimeout();
            // A third-party failure sets mProviderFailed and leaves mFailedLoadAdCause unchanged.
            // Other failures set the cause to LoadLineItemFailed. Either way the next creative in
            // the list is tried.
            if (mAdResult != null && mAdResult.ad != null && mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) {
                mProviderFailed = true;
                getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.ProviderFailed, error);
            } else {
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(getAdSlotName(), mRequestId, null, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.LoadContentFailed, error);
            }
            loadNextCreative();
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    public float getVolumeForAd() {
        float volume = 1.0f;
        // Full volume is used when no delegate is set.
        if (mAdDelegate != null) {
            volume = mAdDelegate.getVolumeForAd(getAdSlotName());

        }
        return volume;
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateLoadedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onLoadedAd(getAdSlotName());
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateFailedToLoadAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateFailedMemoryThreshold(String message) {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedMemoryThreshold(message, this.getAdSlotName());
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateFailedToDisplayAd(boolean isPrecached) {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToDisplayAd(getAdSlotName(), isPrecached);
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
        }
    }

    /**
     * A precached ad expired; an interstitial's delegate has no callback for it.
     */
    void notifyDelegateExpiredAd() {
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    void notifyDelegateSkippedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onSkippedAd(getAdSlotName());
        }
    }

    /**
     * Override for InterstitialControllers.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        LineItem.AdSlotType type = mAdResult.ad.getAdSlotType();
        // Only interstitial slot types reach the delegate's click callback. The base handling runs
        // in every case. mAdResult.ad must be set here.
        if (type.equals(LineItem.AdSlotType.Interstitial) && mAdDelegate!= null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }
        super.onClickedAd(creativeAdapter);
    }

    /**
     * Unused InterstitialControllers method.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    public void onAdResized() {
        // ignore onAdResized callback
    }

    /**
     * Unused InterstitialControllers method.
     * @see com.meldelix.sdk.mobileads.InterstitialAdDelegate
     */
    public void onAdCollapsed() {
        // ignore onAdCollapsed callback
    }

    /**
     * Returns the image URL for the user's offer, if any.
     * @return Image creative URL.
     */
    public String offerImageUrl() {
        String offer = null;
        if (mAdResult != null) {
            LineItem lineItem = mAdResult.ad;
            // An offer is returned only for a fully loaded ad. The first branded asset with a
            // non-empty payload wins.
            if (lineItem != null && isLoaded()) {
                AdContent adContent;
                for (AdContent c : lineItem.getAdContents()) {
                    adContent = c;
                    if (adContent != null && adContent.getContentClass() == AdContent.ContentClass.BRANDED_ASSET && !TextUtils.isEmpty(adContent.getPayload())) {
                        offer = adContent.getPayload();
                        break;
                    }
                }
            }
        }

        return offer;
    }

    /**
     * @return priority of the current creative.
     */
    Integer getPriority() {
        LineItem lineItem = getCreativeLineItem();
        // Falls back to LOWEST_PRIORITY when there is no adapter, or when the adapter is not a
        // BaseCreativeAdapter.
        return lineItem != null ? Integer.valueOf(lineItem.getPriority()) : LineItem.LOWEST_PRIORITY;
    }

    /**
     * Returns the line item of the current creative.
     * @return Line item of current selecte creative.
     */
    private LineItem getCreativeLineItem() {
        return mCreativeAdapter instanceof BaseCreativeAdapter ? ((BaseCreativeAdapter) mCreativeAdapter).mAd : null;
    }

}
