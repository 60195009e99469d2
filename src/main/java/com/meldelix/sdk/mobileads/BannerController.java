package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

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
import java.util.UUID;

/**
 * {@link BannerController} loads and displays banner ads for {@link BannerAd}s. {@link BannerController} manages
 * ad rotations, and lifecycle throughout all of the {@link Banner.LoadState}s and {@link Banner.DisplayState}s.
 */
class BannerController
        extends BaseAdSlotController
        implements BannerAd, BannerAdContainerDelegate, CreativeAdapterDelegate, SelectAdsListener {
    private static final String LOG_TAG = BannerController.class.getSimpleName();

    /**
     * Container the banner ads are shown in, taken from the {@link BannerControllerParameters}.
     */
    private final AdContainer mAdContainer;

    private BannerAdDelegate mAdDelegate;

    /**
     * Load and display states of a {@link BannerController} controlled ad.
     */
    interface Banner {
        /**
         * DisplayState is used to manage display actions of a {@link BannerController} controlled ad.
         */
        enum DisplayState {
            READY_TO_ROTATE,
            ROTATION_FAILED,
            DISPLAYED_AD,
            HIDDEN;

            /**
             * READY_TO_ROTATE maps to Waiting, DISPLAYED_AD to Displayed, and both ROTATION_FAILED
             * and HIDDEN to Idle.
             */
            public AdEvent.DisplayState getEventState() {
                return this == READY_TO_ROTATE
                    ? AdEvent.DisplayState.Waiting
                    : this == DISPLAYED_AD ? AdEvent.DisplayState.Displayed : AdEvent.DisplayState.Idle;
            }
        }

        /**
         * LoadState is used to manage loading actions of a {@link BannerController} controlled ad.
         */
        enum LoadState {
            /**
             * The JSON values are what attempt and hidden-impression reports carry as the load
             * state.
             */
            IDLE("idle"), LOADING_AD("loading"), FAILED_TO_LOAD_AD("failed"), AD_READY("ready");

            private final String mJsonValue;

            LoadState(String jsonValue) {
                mJsonValue = jsonValue;
            }

            public String getJsonValue() {
                return mJsonValue;
            }
        }
    }

    /**
     * Cause for rotation stopping
     */
    enum RotationStoppedCause {
        RotationIntervalZero("ROTATION_INTERVAL_ZERO"),
        RotationCap("ROTATION_CAP"),
        Disabled("DISABLED");

        private final String mJsonValue;

        RotationStoppedCause(String jsonValue) {
            mJsonValue = jsonValue;
        }

        public String getJsonValue() {
            return mJsonValue;
        }

    }
    protected Banner.LoadState mLoadState = Banner.LoadState.IDLE;
    protected Banner.DisplayState mDisplayState = Banner.DisplayState.HIDDEN;
    protected CreativeAdapter mCreativeAdapter;
    /**
     * mQueuedAdResult always describes mQueuedCreativeAdapter, and mAdResult describes
     * mCreativeAdapter; presentAd moves both pairs together.
     */
    protected CreativeAdapter mQueuedCreativeAdapter; // waiting to be displayed, contains most recent ad download
    protected AdSlotResult mAdResult; // contains ad for mCreativeAdapter
    protected AdSlotResult mQueuedAdResult;// contains ad for mQueuedCreativeAdapter
    private Runnable mRotationDelayRunnable = null;
    private FacebookDelegate mFBDelegate = null;
    private boolean mIsPrecache = false;
    private int mAttemptCount = 0;    // for reporting
    private long mLastHiddenTime = 0; // When the banner was last hidden
    private long mLastVisibleTime = 0; // When the banner was last visible

    private int mVisibleCount = 0; // for reporting
    private long mRequestStartTime = 0; // for reporting
    private long mRequestDuration = 0; // for adaptive rotation timing
    private boolean mIsRotating = false; // true once rotation has been started
    private long mRotationStartTime = 0;
    private int mRotationInterval = 0;
    private int mRenderCount = 0;// - Times shown since start of rotation, checked against the rotation cap
    private long mAttemptStartTime; // for reporting
    private AdEvent.FailedLoadAdCause mFailedLoadAdCause; // for reporting last error that occurred when trying to load ad

    private long mCreativeLoadStartTime;
    private long mCreativeNewAndReusableLoadStartTime; // for impression time when loading an ad
    private int mRenderCountSinceRotationEnabled = 0; // - Times shown since enabled (after each show/hide cycle)
    protected String mRequestId = null;
    private volatile boolean mDestroyed = false;

    private Runnable mCreativeLoadTimeoutRunnable = null;

    public BannerController(Activity c, BannerControllerParameters p) {

        super(c, p);
        mAdContainer = p.mAdContainer;
        AdLog.m(LOG_TAG, "constructor called " + getAdSlotName() + " ", getActivityContext());
    }

    /**
     * Returns null for unsupported creative types, for providers with no factory, or when the
     * factory does not return a CreativeAdapter; loadNextCreative reports null as
     * ContentUnsupported.
     */
    CreativeAdapter createCreativeAdapter(LineItem ad) {
        CreativeAdapter creativeAdapter = null;
        switch (ad.getAdCreativeType()) {
            case Image:
                creativeAdapter = new ImageCreativeAdapter(ad, ImageCreativeAdapter.PlacementType.Banner, this,
                    getReportService());
                break;
            case Rich:
                if (ad.hasInternalFeaturesAccess()) {
                    creativeAdapter = new MRAIDInternalCreativeAdapter(ad, MRAIDWebView.PlacementType.Inline, this,
                        mFBDelegate, getReportService());
                } else {
                    creativeAdapter =
                        new MRAIDCreativeAdapter(ad, MRAIDWebView.PlacementType.Inline, this, getReportService());
                }
                break;
            case ThirdParty:
                String providerId = ad.getProviderId();
                if (providerId != null) {
                    Class creativeAdapterFactoryClass = null;
                    if (providerId.equals("mopub")) {
                        creativeAdapterFactoryClass =
                            ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory");
                    }
                    // These keys are what the factory's instantiate method receives alongside the
                    // adapter type.
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put(
                        "CreativeAdapterFactoryAppID", mAppId);
                    parameters.put(
                        "CreativeAdapterFactoryAd", ad);
                    parameters.put(
                        "CreativeAdapterFactoryDelegate", this);
                    parameters.put(
                        "CreativeAdapterFactoryReportService",
                        this.getReportService());
                    parameters.put("CreativeAdapterFactoryAdConfiguration",
                        this.getConfiguration());
                    parameters.put("CreativeAdapterFactoryAdImpressionDetails",
                        this.getLocalTargetingParameters());
                    parameters.put("CreativeAdapterFactoryClientConfigOptions", this.getClientConfigOptions());
                    ReflectionMethod creativeAdapterFactoryMethodInstantiate =
                        new ReflectionMethod(creativeAdapterFactoryClass,
                            "instantiate",
                            CreativeAdapterType.class, Map.class);
                    // The first argument is null, so instantiate is invoked without an instance.
                    Object creativeAdapterObject = creativeAdapterFactoryMethodInstantiate
                            .invokeObject(null, CreativeAdapterType.CreativeBannerAdapter, parameters);
                    // instanceof is also false for null, so a factory that returned nothing ends
                    // up in the else branch.
                    if (creativeAdapterObject instanceof CreativeAdapter) {
                        creativeAdapter = (CreativeAdapter) creativeAdapterObject;
                    } else {
                        AdLog.e(LOG_TAG,
                            "CreativeAdapterObject loaded through reflection is not an instance of CreativeAdapter. " +
                                    "(Likely null)");
                    }
                }
                break;
            default:
                break;
        }
        if (creativeAdapter == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + ad.getAdCreativeType() + ", "
                    + ad.getProviderId() + "]");
        }
        return creativeAdapter;
    }

    @Override
    public void precache() {

    }

    /**
     * Returns true only when the memory feature is on and usage is over the threshold; the
     * before-show memory stats are reported either way.
     */
    private boolean memoryThreshold() {
        boolean shouldReturn = false;
        AdLog.m(LOG_TAG, "showing " + getAdSlotName(), getActivityContext());
        HashMap<String, Object> memoryThreshold =
            MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), "SHOW " + getAdSlotName());
        getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.BeforeShow,
            (Long) memoryThreshold.get("USED_PSS"),
            (Long) memoryThreshold.get("AVAILABLE_PSS"),
            MeldelixAdsManager.getMemoryThreshold(), (Long) memoryThreshold.get("THRESHOLD_PSS"),
            (Long) memoryThreshold.get("TOTAL_DEVICE_MEM"),
            (String) memoryThreshold.get("MESSAGE"));

        // The map must contain IS_WITHIN_MEMORY_THRESHOLD, since its value is unboxed here.
        if (MeldelixAdsManager.memoryFeatureEnabled && !(Boolean) memoryThreshold.get("IS_WITHIN_MEMORY_THRESHOLD")) {
            shouldReturn = true;
            AdEvent.FailedAdCause adCause = AdEvent.FailedAdCause.MemoryThreshold;
            // handleAdFailure notifies the delegate with onFailedAd for this cause, in addition to
            // onFailedMemoryThreshold below.
            handleAdFailure(adCause, (String) memoryThreshold.get("MESSAGE"),
                false);
            if (mAdDelegate != null) {
                mAdDelegate.onFailedMemoryThreshold("SHOW", getAdSlotName());
            }
        }
        return shouldReturn;
    }

    /**
     * When a banner ad view is {@link #onViewHidden() hidden}, we want to be able to cancel any background activity
     * that might be occurring. This method needs to be called to enable that functionality.
     */
    public void cancelLoadAd() {
        if (MeldelixAdsManager.mopubBannerCancelBehavior) {
            if (this.mQueuedCreativeAdapter != null) {
                this.mQueuedCreativeAdapter.cancelLoadAd();
            }
            // When the queued and current adapters are the same object it is only cancelled once.
            if ((this.mCreativeAdapter != null) && (this.mQueuedCreativeAdapter != this.mCreativeAdapter)) {
                this.mCreativeAdapter.cancelLoadAd();
            }
        }
    }

    /**
     * When a banner ad view is shown, {@link #cancelLoadAd()} may have been called, so we must reset any {@link #cancelLoadAd()}
     * state. This method needs to be called to enable that functionality.
     */
    public void resetCancelFlag() {
        if (MeldelixAdsManager.mopubBannerCancelBehavior) {
            if (this.mQueuedCreativeAdapter != null) {
                this.mQueuedCreativeAdapter.resetCancelFlag();
            }
            // Same rule as cancelLoadAd: a shared adapter is only reset once.
            if ((this.mCreativeAdapter != null) && (this.mQueuedCreativeAdapter != this.mCreativeAdapter)) {
                this.mCreativeAdapter.resetCancelFlag();
            }
        }
    }

    private void loadAd() {

        AdLog.m(LOG_TAG, "loading " + getAdSlotName() + " ", getActivityContext());
        mLoadState = Banner.LoadState.LOADING_AD;
        // Each request gets a fresh id so that responses to earlier requests can be told apart.
        mRequestId = UUID.randomUUID().toString();
        mRequestStartTime = mLoadStartTime = System.currentTimeMillis();
        // A load is a precache whenever the banner is not waiting to show an ad, for example while
        // hidden or while an ad is displayed.
        mIsPrecache = (mDisplayState != Banner.DisplayState.READY_TO_ROTATE);
        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, mIsPrecache);
        getRemoteService().selectAds(Collections.singletonList(getAdSlotName()), mRequestId,
            getLocalTargetingParameters(), this.getConfiguration().getMaxBannerLineItems(), this);
    }

    private void loadAdCreative() {
        // The timeout is started before loadAd so that an adapter reporting success synchronously
        // from inside loadAd finds a timeout to cancel in onLoadedAd, instead of leaving one to
        // fire later.
        startCreativeLoadTimeout();
        mCreativeLoadStartTime = System.currentTimeMillis();
        mCreativeNewAndReusableLoadStartTime = mCreativeLoadStartTime;
        mQueuedCreativeAdapter.loadAd(this.getActivityContext());
    }

    private void presentAd() {

        if (mDisplayState != Banner.DisplayState.READY_TO_ROTATE) {
            // Sanity check - we should be ready to rotate at this point,
            // if precache or create ad view was called. If it's not, something unexpected happened.
            return;
        }
        // With a queued adapter the new creative replaces the current one; without one the current
        // adapter is kept and given the new ad result through onReusedAd.
        boolean newAd = mQueuedCreativeAdapter != null ? true : false;
        if (MeldelixAdsManager.memoryFeatureEnabled && memoryThreshold() == true) {
            // Memory Threshold check
        }

        else if (mCreativeAdapter != null && !mCreativeAdapter.isSafeToRotate()) {
            handleAdFailure(AdEvent.FailedAdCause.DisplayFailed, "creativeAdapter is not isSafeToRotate", false);
        }

        else {
            mDisplayState = Banner.DisplayState.DISPLAYED_AD;
            mLoadState = Banner.LoadState.IDLE;
            mAdResult = mQueuedAdResult;
            mQueuedAdResult = null;
            // mAttemptCount is incremented before each attempt, so subtracting one gives a
            // zero-based attempt index.
            getReportService().reportDisplayedAd(mAdResult.ad, System.currentTimeMillis() - mAttemptStartTime,
                System.currentTimeMillis() - mLoadCompleteTime, mAttemptCount - 1);
            mRenderCount++;
            mRenderCountSinceRotationEnabled++;
    
            if (newAd) {
                // The new creative is shown in the container before the old adapter is destroyed.
                onBeforeShow(mQueuedCreativeAdapter, mAdContainer);
                mQueuedCreativeAdapter.showAd(mAdContainer);
                if (mCreativeAdapter != null) {
                    onBeforeDestroy(mCreativeAdapter);
                    mCreativeAdapter.destroyAd();
                }
                mCreativeAdapter = mQueuedCreativeAdapter;
                mQueuedCreativeAdapter = null;
            } else {
                onBeforeReuse(mCreativeAdapter);
                mCreativeNewAndReusableLoadStartTime = System.currentTimeMillis();
                mCreativeAdapter.onReusedAd(mAdResult.ad);
            }
    
            // A reused third-party adapter reports its impression from onLoadedAd when it finishes
            // refreshing, so it is skipped here to avoid counting it twice.
            if (newAd || mAdResult.ad.getAdCreativeType() != LineItem.AdCreativeType.ThirdParty) {
                // Each getter is guarded separately and keeps its placeholder on an exception, so
                // one failing getter does not stop the impression from being reported.
                String networkRequestID = "networkRequestID_missing"; 
                try { networkRequestID = mCreativeAdapter.getNetworkRequestID(); } catch (Exception e) {};
                String networkType = "networkType_missing";
                try { networkType = mCreativeAdapter.getNetworkType(); } catch (Exception e) {};
                String networkCreativeId = "networkCreativeId_missing";
                try { networkCreativeId = mCreativeAdapter.getNetworkCreativeId(); } catch (Exception e) {};
                String adGroupId = "adGroupId_missing";
                try { adGroupId = mCreativeAdapter.getAdGroupId(); } catch (Exception e) {};
    
                getReportService().reportImpression(mAdResult.ad, networkType, networkCreativeId);        
                getReportService().reportImpressionDetails(mAdResult.ad.getImpressionId(), 0L, 
                          networkRequestID, networkType, networkCreativeId, adGroupId);

                if (mAdDelegate != null) {
                    mAdDelegate.onDisplayedAd(getAdSlotName());
                }
            }
            AdLog.m(LOG_TAG, "displaying " + getAdSlotName() + " ", getActivityContext());
            startRotation();
    
            if (MeldelixAdsManager.memoryFeatureEnabled) {
                HashMap<String, Object> memoryThreshold =
                    MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), "After precaching " + getAdSlotName());
                getReportService().reportMemoryStats(
                      getAdSlotName(), 
                      null, 
                      AdEvent.MemoryState.AfterShow,
                      (Long) memoryThreshold.get("USED_PSS"),
                      (Long) memoryThreshold.get("AVAILABLE_PSS"),
                      MeldelixAdsManager.getMemoryThreshold(), 
                      (Long) memoryThreshold.get("THRESHOLD_PSS"),
                      (Long) memoryThreshold.get("TOTAL_DEVICE_MEM"),
                      (String) memoryThreshold.get("MESSAGE"));        
            }    
        }
    }

    /**
     * Returns seconds. The third-party adapter's own rate is used when the line item asks for it,
     * then the line item's interval, then the configured default; 0 only when there is no ad
     * result.
     */
    private int getBannerRotationInterval() {
        int rotationInterval = 0;
        int rotInterval;
        if ((mAdResult != null) && (mAdResult.ad != null)) {
            rotInterval = 0;
            Class moPubBannerCreativeAdapterClass =
                ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubBannerCreativeAdapter");
            if (mAdResult.ad.getUseThirdPartyRefreshRate() && (mCreativeAdapter != null)
                    && (moPubBannerCreativeAdapterClass != null)) {
                // True when the adapter is an instance of that class or of a subclass of it.
                if (moPubBannerCreativeAdapterClass.isAssignableFrom(mCreativeAdapter.getClass())) {
                    ReflectionMethod getRotationIntervalMethod = new ReflectionMethod(moPubBannerCreativeAdapterClass,
                        "getRotationInterval");
                    // getRotationInterval must return a non-null Integer in milliseconds; for
                    // example 30000 gives 30 s, while anything under 1000 gives 0 and falls back
                    // to the line item's interval.
                    long thirdPartyInterval = (Integer) getRotationIntervalMethod
                            .invokeObject(mCreativeAdapter);
                    rotInterval = (int) (thirdPartyInterval / 1000L);
                }
            }
            if (rotInterval <= 0) {
                rotInterval = mAdResult.ad.getRotationInterval();
                if (rotInterval <= 0) {
                    rotInterval = getConfiguration().getDefaultBannerRotationInterval();
                }
            }
            rotationInterval = rotInterval;
        }
        return rotationInterval;
    }

    // Starts continuous banner ad rotation from the current point.
    private void startRotation() {
        long rotationMs = 0;
        if (mDestroyed) {
            return;
        }
        if (!mIsRotating) {
            mIsRotating = true;
            // Rotation counting starts at 1 only the first time; later calls from presentAd,
            // failures or onAdCollapsed keep the running count used for the rotation cap.
            mRenderCount = 1; // Since an ad is now being displayed in this
                              // cycle, number of ads shown since start is 1,
                              // not 0.
        }
        mRotationInterval = getBannerRotationInterval();
        if ((mAdResult != null) && (mAdResult.ad != null) && (mRotationInterval > 0)) {
            // Any pending rotation is removed first so at most one rotation runnable is ever
            // posted.
            stopRotation(); // cancel existing rotation runnable
            mRotationStartTime = System.currentTimeMillis();
            mRotationDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    rotate();
                }
            };
            // Seconds to milliseconds, for example 30 s becomes 30000 ms; with adaptive rotation
            // the last request duration is subtracted, so a 2500 ms request gives a 27500 ms
            // delay.
            long adjustedRotationTime = ((long) mRotationInterval) * 1000; // convert
                                                                           // from
                                                                           // seconds
                                                                           // to
                                                                           // milliseconds
            if (this.getClientConfigOptions().isAdaptiveRotateEnabled()) {
                adjustedRotationTime -= mRequestDuration;   
            }
                                                                  
            // When the request took at least the whole interval, rotate runs synchronously on this
            // call instead of being posted.
            if (adjustedRotationTime <= 0) {
                // adjusted time is 0 so run immediately instead of relying on the timer
                mRotationDelayRunnable.run();
            } else {
                getHandler().postDelayed(mRotationDelayRunnable, adjustedRotationTime);
            }
        } else {
            // After a failed load the retry always uses the configured default interval, whatever
            // interval the line item had.
            if (mLoadState == Banner.LoadState.FAILED_TO_LOAD_AD) {
                stopRotation();
                mRotationDelayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        rotate();
                    }
                };
                getHandler().postDelayed(mRotationDelayRunnable, getConfiguration()
                        .getDefaultBannerRotationInterval() * 1000L);
            } else {
                // Otherwise the interval is zero or there is no ad, so rotation stops without a
                // timer until the container becomes visible again.
                if (mLastVisibleTime != 0) {
                    rotationMs = System.currentTimeMillis() - mLastVisibleTime;
                }
                getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult,
                    RotationStoppedCause.RotationIntervalZero.getJsonValue(), mRenderCountSinceRotationEnabled,
                    rotationMs);
            }
        }
    }

    /**
     * <p>
     * This is the main rotation driving method in BannerController. Any time an ad view is rotated to (for the first
     * time or subsequently), it will be invoked.
     * </p>
     * 
     * <ul>
     * <li>Block rotation if we've hit the mRotationCap (if any)</li>
     * <li>Report finished attempts when getting here; you only get here either at the start of a new ad view life or
     * when the attempt to load has finished (failed or succeeded). We do this before checking to see there is an ad
     * precached. Even if there is no ad, the attempt is finished.
     *
     * <li>Get here on first show or on time to rotate
     * <li>If we have a queued ad, present it immediately.
     * <ul>
     * <li>Else if we already are waiting for the rotation response, ignore.
     * <li>Else initiate the select_ads request for the ad slot <br>
     * (This initiates the attempt to load the ad and is an attempt so counted)
     * </ul>
     */
    private void rotate() {
        long rotationMs = 0;
        if (mDestroyed) {
            return;
        }
        // Check for ad rotation cap, if any
        if (mAdResult != null && mAdResult.ad.getRotationCap() != 0
            && mRenderCount >= mAdResult.ad.getRotationCap()) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Not rotating anymore, reached rotation cap of " + mRenderCount);
            }
            if (mLastVisibleTime != 0) {
                rotationMs = System.currentTimeMillis() - mLastVisibleTime;
            }
            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult,
                RotationStoppedCause.RotationCap.getJsonValue(), mRenderCountSinceRotationEnabled, rotationMs);
            stopRotation();
        }
        // Rotate the ad if the rotation cap is not reached
        else {
                // While hidden the display state is left alone and no attempt is reported, but a
                // load can still start below as a precache.
                if (!(mDisplayState == Banner.DisplayState.HIDDEN)) {
                    mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
                    long precacheMs = 0;
                    if (mLoadState != Banner.LoadState.IDLE) {
                        precacheMs = System.currentTimeMillis() - mLoadStartTime;
                    }
                    // An attempt is counted only when no load is in flight, so a timer firing
                    // during a pending load does not count a second attempt.
                    if (mLoadState != Banner.LoadState.LOADING_AD) {
                        mAttemptCount++;
                        mAttemptStartTime = System.currentTimeMillis();
                        getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(),
                            precacheMs, mAttemptCount - 1, null /* SerialType */);
                    }
                }
                // During a pending load nothing is done here; handleAdLoad calls presentAd when
                // the load completes.
                if (mLoadState != Banner.LoadState.LOADING_AD) {
                    if (mLoadState == Banner.LoadState.AD_READY) {
                        // may show since in proper state: not loading; new ad got loaded
                        presentAd();
                    } else {
                        loadAd();
                    }
                }
        }
    }

    /**
     * Returns true only when a pending rotation was removed; onAdContainerHidden uses this to
     * decide whether to report a stopped rotation.
     */
    private boolean stopRotation() {
        boolean cancelled = false;
        if (mRotationDelayRunnable != null) {
            getHandler().removeCallbacks(mRotationDelayRunnable);
            mRotationDelayRunnable = null;
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * Handles all expected actions when an ad is loaded.
     */
    void handleAdLoad(boolean isReuse) {
        // Only a load started by loadAd is completed; callbacks arriving after a reset to IDLE or
        // a failure are ignored.
        if (mLoadState == Banner.LoadState.LOADING_AD) {
            mLoadState = Banner.LoadState.AD_READY;
            long currentTime= System.currentTimeMillis();
            // This duration is what adaptive rotation subtracts from the next interval.
            mRequestDuration = (currentTime - mLoadStartTime);
            getReportService().reportLoadedAd(mQueuedAdResult.ad, mIsPrecache, isReuse, mRequestDuration,
                currentTime - mCreativeLoadStartTime, mCreativesAttempted, mDisplayState.getEventState(),
                AdEvent.RestartState.Never);
            getReportService().reportLoadedAdDetails(mQueuedAdResult.ad, mRequestId,
                mQueuedCreativeAdapter.getNetworkRequestID(), 
                mQueuedCreativeAdapter.getNetworkType(),
                mQueuedCreativeAdapter.getNetworkCreativeId(),
                mQueuedCreativeAdapter.getAdGroupId());

            if (mAdDelegate != null) {
                mAdDelegate.onLoadedAd(getAdSlotName());
            }
            // presentAd returns early unless the banner is waiting to rotate, leaving the ad
            // queued in AD_READY until the next rotate.
            presentAd(); // might not present immediately but that's ok
        }
    }

    /**
     * Handles all expected actions when an ad failed to load. Includes reporting.
     */
    void handleAdLoadFailure(AdEvent.FailedLoadAdCause cause, String message) {
        if (cause == AdEvent.FailedLoadAdCause.MemoryThreshold) {
            getReportService().reportFailedLoadAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(), mIsPrecache,
                System.currentTimeMillis() - mLoadStartTime, cause, message, mCreativesAttempted,
                mDisplayState.getEventState(), AdEvent.RestartState.Never);
            handleAdFailure(AdEvent.FailedAdCause.MemoryThreshold, message, false);
        }
    	
        if (mLoadState == Banner.LoadState.LOADING_AD) {
            mLoadState = Banner.LoadState.FAILED_TO_LOAD_AD;
            getReportService().reportFailedLoadAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(), mIsPrecache,
                    System.currentTimeMillis() - mLoadStartTime, cause, message, mCreativesAttempted,
                    mDisplayState.getEventState(), AdEvent.RestartState.Never);
        }
        // A load failure becomes a display failure only when the banner was waiting to show an ad;
        // any cause other than Unfulfilled or AdAbandoned is reported as LoadFailed.
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            AdEvent.FailedAdCause adCause = AdEvent.FailedAdCause.LoadFailed;
            if (cause == AdEvent.FailedLoadAdCause.Unfulfilled) {
                adCause = AdEvent.FailedAdCause.Unfulfilled;
            } else if (cause == AdEvent.FailedLoadAdCause.AdAbandoned) {
                adCause = AdEvent.FailedAdCause.AdAbandoned;
            }
            handleAdFailure(adCause, message, false);
        }
    }

    void handleAdFailure(AdEvent.FailedAdCause cause, String message, boolean stopRotations) {
        if (cause == AdEvent.FailedAdCause.MemoryThreshold) {
            if (mAdDelegate != null) {
                mAdDelegate.onFailedAd(getAdSlotName());
            }
        }
        // Moving to ROTATION_FAILED makes repeat calls for the same attempt do nothing; the
        // memory-threshold delegate notice above is sent whatever the state.
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            mDisplayState = Banner.DisplayState.ROTATION_FAILED;
            getReportService().reportFailedAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(),
                System.currentTimeMillis() - mAttemptStartTime, mAttemptCount - 1, cause, message, 0L);
            if (!stopRotations) {
                startRotation();
            }
            String impressionId = this.getImpressionId(mQueuedAdResult, mRequestId);
            if (cause == AdEvent.FailedAdCause.Unfulfilled) {
                getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mQueuedAdResult));
                if (mAdDelegate != null) {
                    mAdDelegate.onFailedAd(getAdSlotName());
                }
            } else {
                getReportService().reportUnavailable(getAdSlotName(), impressionId, mQueuedAdResult, cause);
            }
        }
    }

    @Override
    public void destroy() {
        // A ready ad that was never shown is reported as discarded before the state is cleared.
        if ((mLoadState == Banner.LoadState.AD_READY) && (mQueuedAdResult != null)) {
            getReportService().reportDiscardedAd(mQueuedAdResult.ad,
                    System.currentTimeMillis() - mLoadCompleteTime, AdEvent.DiscardCause.Destroyed);
        }
        // Set first so that startRotation, rotate and onLoadedAd ignore any callback arriving
        // during or after teardown.
        mDestroyed = true;
        mLoadState = Banner.LoadState.IDLE;
        mDisplayState = Banner.DisplayState.HIDDEN;
        cancelCreativeLoadTimeout();
        stopRotation();
        if (mQueuedCreativeAdapter != null) {
            onBeforeDestroy(mQueuedCreativeAdapter);
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }
        if (mCreativeAdapter != null) {
            onBeforeDestroy(mCreativeAdapter);
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }
        mAdResult = null;
        mFBDelegate = null;
        mQueuedAdResult = null;
        mRequestId = null;
        mLoadCompleteTime = 0;
    }

    @Override
    public void onViewHidden() {
        this.cancelLoadAd();
    }

    @Override
    public void onViewShown() {
        this.resetCancelFlag();
    }

    @Override
    public void setDelegate(BannerAdDelegate bannerAdDelegate) {
        mAdDelegate = bannerAdDelegate;
    }

    @Override
    public void onIncentivizedAdCredit() {
        
    }
    
    @Override
    public void setFacebookDelegate(FacebookDelegate fbDelegate) {
        mFBDelegate = fbDelegate;
    }
    
    @Override
    public void disableWebViewInteraction() {
        
    }
    
    /**
     * Implementing {@link BannerAd} function for performing clicks of displayed ads.
     * {@inheritDoc}
     */
    @Override
    public void doExplicitClick() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.doExplicitClick();
        }
    }

    @Override
    public boolean isCloseAllowed() {
        return true;
    }

    @Override
    public void setCloseAllowed() {
        
    }

    @Override
    public void restartCloseDelay() {

    }

    @Override
    public void pauseCloseDelayTimer() {
        
    }

    @Override
    public void resumeCloseDelayTimer() {

    }

    @Override
    public void onLoadedAd(CreativeAdapter creativeAdapter) {
        if (mDestroyed) {
            return;
        }
        boolean isValidCreativeAdapter = (mQueuedCreativeAdapter == creativeAdapter);
        if ((mQueuedAdResult == null) && (creativeAdapter != null)) {
              MeldelixAdsManager.makeTrackCall(
                "ZADE_tracing", 
                "bannerControllerFailure", 
                "mQueuedAdResult=null", 
                creativeAdapter.getNetworkType(), 
                creativeAdapter.getNetworkCreativeId(), 
                mDisplayState.getEventState().toString(), 
                Boolean.toString(isValidCreativeAdapter), 
                getAdSlotName());
        }
        
        // The currently displayed third-party adapter has loaded again by itself while visible;
        // this counts as a new impression rather than the completion of a queued load.
        if ((mCreativeAdapter == creativeAdapter) &&
            (mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) &&
            (mDisplayState != Banner.DisplayState.HIDDEN)) {
            String networkType = "networkType_missing";
            try { networkType = mCreativeAdapter.getNetworkType(); } catch (Exception e) {};
            String networkCreativeId = "networkCreativeId_missing";
            try { networkCreativeId = mCreativeAdapter.getNetworkCreativeId(); } catch (Exception e) {};
            getReportService().reportImpression(mAdResult.ad, networkType, networkCreativeId);
            if (mAdDelegate != null) {
                mAdDelegate.onDisplayedAd(getAdSlotName());
            }
            // Attempt to restart the rotation since mRotationInterval != new rotationInterval 
            // and this is the currently displayed ad 
            int newRotationInterval = getBannerRotationInterval(); 
            // The third-party refresh rate may have changed with this load, so the pending
            // rotation is rescheduled keeping the time already elapsed. For example, going from 30
            // s to 60 s with 20 s elapsed reposts for 40 s; going to 15 s with 20 s elapsed posts
            // at once.
            if (mIsRotating && newRotationInterval != mRotationInterval) {
                mRotationInterval = newRotationInterval;
                long elapsedTime = System.currentTimeMillis() - mRotationStartTime;
                getHandler().removeCallbacks(mRotationDelayRunnable);
                // If new rotation interval has passed, rotate immediately
                // Otherwise update the rotation to match the new time interval
                if (elapsedTime >= (newRotationInterval * 1000L)) {
                    getHandler().post(mRotationDelayRunnable);
                } else {
                    getHandler().postDelayed(mRotationDelayRunnable, (mRotationInterval * 1000L) - elapsedTime);
                }
            }
        } else {
            // A refresh of the current third-party adapter while hidden is reported as a hidden
            // impression, timed from the last creative load or reuse.
            if ((mCreativeAdapter == creativeAdapter) &&
                (mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) &&
                (mDisplayState == Banner.DisplayState.HIDDEN)) {
                getReportService().reportHiddenImpression(mAdResult.ad, System.currentTimeMillis() - mCreativeNewAndReusableLoadStartTime, mLoadState.getJsonValue());
            }
            // Only the adapter still queued can complete a load; a late callback from an adapter
            // replaced after a timeout or failure falls through both branches and is ignored.
            if (mQueuedCreativeAdapter == creativeAdapter) {
                cancelCreativeLoadTimeout();
                mLoadCompleteTime = System.currentTimeMillis();
                handleAdLoad(false); // can go immediately to present ad
            }
        }
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String tpErrorValue) {
        // Same split as onLoadedAd: a failing refresh of the visible third-party adapter is
        // reported as unfulfilled, while a failing queued adapter moves on to the next line item.
        if ((mCreativeAdapter == creativeAdapter) &&
            (mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) &&
            (mDisplayState != Banner.DisplayState.HIDDEN)) {
            AdEvent.UnfulfilledBitmask bitmask = new AdEvent.UnfulfilledBitmask();
            bitmask.addCauseCode(29);
            getReportService().reportUnfulfilled(getAdSlotName(), getImpressionId(mAdResult, mRequestId), bitmask.getBitmask());
            if (mAdDelegate != null) {
                mAdDelegate.onFailedAd(getAdSlotName());
            }
        } else if (mQueuedCreativeAdapter == creativeAdapter) {
            cancelCreativeLoadTimeout();
            if ((mQueuedAdResult != null) &&
                (mQueuedAdResult.ad != null) &&
                (mQueuedAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty)) {
                this.mProviderFailed = true;
                getReportService().reportFailedLoadLineItem(mQueuedAdResult.ad,
                    System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.ProviderFailed, tpErrorValue);
            } else {
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(getAdSlotName(), mRequestId, null, System.currentTimeMillis()
                        - mLoadStartTime, AdEvent.FailedLoadLineItemCause.LoadContentFailed, tpErrorValue);
            }
            loadNextCreative();
        }
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter creativeAdapter) {

    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter) {

    }

    @Override
    public void onDirectAdClosed(CreativeAdapter creativeAdapter) {

    }
    
    @Override
    public float getVolumeForAd() {
        // Without a delegate expanded banners play at full volume.
        if (mAdDelegate == null) {
            return 1.0f;
        }
        return mAdDelegate.getVolumeForExpandedBannerAd(getAdSlotName());
    }
    
    /**
     * Handles all activity that must occur before an ad view can allows complete rotation.
     * 
     * @param adContainer that was made visible.
     */
    @Override
    public void onAdContainerVisible(AdContainer adContainer) {
        long pauseMs = 0;
        if (mDestroyed) {
            return;
        }
        mLastVisibleTime = System.currentTimeMillis();
        // The old timer is removed before rotate posts a new one, so both cannot fire.
        stopRotation();
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdVisible();
        }
        // Must be set before rotate so that rotate counts an attempt and presentAd accepts the ad.
        mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
        rotate(); // show or precache the next ad; sets rotation timer
        if (mLastHiddenTime != 0) {
            pauseMs = mLastVisibleTime - mLastHiddenTime;
        }
        // The count is incremented before reporting, so the first visible period reports 1;
        // pauseMs is 0 when the banner was never hidden.
        getReportService().reportEnableRotation(getAdSlotName(), ++mVisibleCount, pauseMs);
    }

    /**
     * <p>
     * Puts this banner into a hidden-and-invisible state where no ad can be either shown or precached. When arriving
     * in this
     * state, any queued ad is cancelled and discarded and we shut down as much as possible. Ads do not stop being
     * recorded as shown when moving to this state (if you did, you might change which ad is being shown when an orphan
     * comes in). When getting here, the {@link Banner.DisplayState} is set to {@link Banner.DisplayState#HIDDEN},
     * {@link #mAdResult} goes away (no ad shown) and rotations stop (the timer goes away). At this point an app will:
     * <ul>
     * <li>Destroy the old banner ad controller.
     * <li>Create a new banner ad controller, adopt itself into the new controller and make it the displayed view.
     * <li>Optionally call {@link BannerAd#setDelegate(BannerAdDelegate)} or load ad. In this case, the request ad will
     * be started.
     * </ul>
     * </p>
     */
    @Override
    public void onAdContainerHidden(AdContainer container) {
        long rotationMs = 0;
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdHidden();
        }
        mLastHiddenTime = System.currentTimeMillis();

        // We're hidden and will not be rotating ads but must decide how to
        // remember what is going on with any in-progress load.
        // Hiding it while loading the next ad would cause the selectAds to be
        // ignored.
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            // Passing true stops handleAdFailure from restarting rotation, since the banner is
            // about to be hidden and no timer should be posted.
            handleAdFailure(AdEvent.FailedAdCause.AdAbandoned, "adContainer hidden while loading the next ad", true);
        }
        boolean cancelled = stopRotation();
        if (mLastVisibleTime != 0) {
            rotationMs = mLastHiddenTime - mLastVisibleTime;
        }
        // A stopped rotation is reported only when a timer was actually pending, so hiding an
        // already stopped banner reports nothing here.
        if (cancelled) {
            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult,
                RotationStoppedCause.Disabled.getJsonValue(), mRenderCountSinceRotationEnabled, rotationMs);
        }
        // Disabled rotation is reported only on the first hide, since repeated hides leave the
        // state HIDDEN.
        if (!(mDisplayState == Banner.DisplayState.HIDDEN)) {
            getReportService().reportDisableRotation(getAdSlotName(), mRequestId, mAdResult, mRenderCountSinceRotationEnabled, rotationMs);
        }
        mRenderCountSinceRotationEnabled = 0;
        mDisplayState = Banner.DisplayState.HIDDEN;

        // Hidden load setting. If disabled, destroy and cleanup between refreshes    
        if (! getClientConfigOptions().isBannerHiddenLoadEnabled()) {
            if (mQueuedCreativeAdapter != null) {
                onBeforeDestroy(mQueuedCreativeAdapter);
                
                mQueuedCreativeAdapter.destroyAd();
                mQueuedCreativeAdapter = null;
            }
            mQueuedAdResult = null;
            mLoadState = Banner.LoadState.IDLE;
            mRequestId = null;
        }
    }

    void startCreativeLoadTimeout() {
        // The timeout is in seconds; a negative value defers to the configuration and 0 disables
        // it. For example 5 posts the timeout after 5000 ms.
        int creativeLoadTimeout = mQueuedAdResult.ad.getProviderTimeout();
        if (creativeLoadTimeout < 0) {
            creativeLoadTimeout = getConfiguration().getProviderTimeout();
        }
        // No timeout is started when the queued ad is the same object as the result's lastAd.
        if ((creativeLoadTimeout > 0) && (mQueuedAdResult.ad != mQueuedAdResult.lastAd)) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Starting Creative load time out.");
            }
            // The adapter is captured so a timeout for an adapter that has since been replaced
            // does nothing.
            final CreativeAdapter creativeAdapter = mQueuedCreativeAdapter;
            mCreativeLoadTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onCreativeLoadTimeout(creativeAdapter);
                }
            };
            getHandler().postDelayed(mCreativeLoadTimeoutRunnable, creativeLoadTimeout * 1000L);
        } else {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Not Starting Creative load time out");
            }
        }
    }

    private void onCreativeLoadTimeout(CreativeAdapter creativeAdapter) {
        // Only the adapter still queued can time out; the next line item is then tried, and if
        // none is left the load fails.
        if (creativeAdapter == mQueuedCreativeAdapter) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Creative load timed out.");
            }
            getReportService().reportFailedLoadLineItem(mQueuedAdResult.ad,
                System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.LoadContentTimeout, "onCreativeLoadTimeout");
            loadNextCreative();
        }
    }

    void cancelCreativeLoadTimeout() {
        if (mCreativeLoadTimeoutRunnable != null) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Cancelling Creative load time out.");
            }
            getHandler().removeCallbacks(mCreativeLoadTimeoutRunnable);
            mCreativeLoadTimeoutRunnable = null;
        }
    }

    /** SelectAds Listener */
    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
        MeldelixAdsManager.makeTrackCall(
            "ZADE_tracing", 
            "banner_selectAdsDidComplete", 
            getAdSlotName(), 
            null, 
            null, 
            null, 
            Integer.toString(results.size()), 
            Long.toString(System.currentTimeMillis() - mRequestStartTime));
        
        // A response is used only if its id matches the request still in flight; loadAd sets a new
        // id for each request and hiding (with hidden load off) or destroy sets it to null, so
        // late or superseded responses are dropped here after being traced above.
        if (mRequestId == null || !mRequestId.equals(requestId)) {
            return;
        }
        mQueuedAdResult = null;
        mCreativesAttempted = 0;
        mProviderFailed = false;
        mClientTargetingFailed = false;
        // Only the first result is used, since loadAd requests a single slot; an empty list is
        // treated as no result.
        if (results.size() > 0) {
            mQueuedAdResult = results.get(0);
        }
        if (mQueuedAdResult == null) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "No select ads result.");
        } else {
            if (!TextUtils.isEmpty(mQueuedAdResult.serverUnfulfilledBitmask)) {
                handleAdLoadFailure(AdEvent.FailedLoadAdCause.Unfulfilled, mQueuedAdResult.errorMessage);
            } else {
                // This is the cause reported if the loop below finds nothing and no line item sets
                // a more specific cause, for example when every item was already attempted.
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.Unfulfilled;
                loadNextCreative();
            }
        }
    }

    // Tries the line items of the queued result in order until one yields a usable creative adapter.
    private void loadNextCreative() {
        boolean foundAd = false;
        if (mQueuedAdResult == null) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "mQueuedAdResult was null");
        } else {
            if ((mQueuedAdResult.ads == null) || (mQueuedAdResult.ads.size() == 0)) {
                handleAdLoadFailure(AdEvent.FailedLoadAdCause.InvalidSelectAdsResult, mQueuedAdResult.errorMessage);
            } else {
                for (LineItem ad : mQueuedAdResult.ads) {
                    // Each line item is marked as attempted before it is tried, so a later call
                    // after a timeout or load failure resumes with the next untried item rather
                    // than retrying the same one.
                    if (ad.hasAttemptedLoad()) {
                        continue;
                    } else {
                        ad.onAttemptedLoad();
                        getReportService().reportLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);
                    }
                    mCreativesAttempted++;
                    AdValidation validation = validateAdModel(ad);
                    if (!validation.isValid()) {
                        mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                        getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime,
                            AdEvent.FailedLoadLineItemCause.InvalidLineItem, validation.errorMessage);
                        continue;
                    }
                    CreativeAdapter creativeAdapter = createCreativeAdapter(ad);
                    if (creativeAdapter == null) {
                        mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                        getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime,
                            AdEvent.FailedLoadLineItemCause.ContentUnsupported, "could not create adapter");
                        continue;
                    }
                    // The adapter validates the creative itself; a rejected adapter is destroyed
                    // since it never becomes the queued adapter.
                    validation = creativeAdapter.validateAd();
                    if (!validation.isValid()) {
                        if (creativeAdapter != null) {
                            creativeAdapter.destroyAd();
                        }
                        mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                        getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime,
                            AdEvent.FailedLoadLineItemCause.InvalidContent, validation.errorMessage);
                        continue;
                    }
                    // Otherwise we've got a creative adapter and we're good to go set up and load the ad
                    if (mQueuedCreativeAdapter != null) {
                        onBeforeDestroy(mQueuedCreativeAdapter);
                        mQueuedCreativeAdapter.destroyAd();
                        mQueuedCreativeAdapter = null;
                    }
                    mQueuedCreativeAdapter = creativeAdapter;
                    // The result's ad is rewritten to the chosen line item, so later reporting,
                    // startCreativeLoadTimeout and presentAd all refer to the creative actually
                    // being loaded, not the first in the list.
                    mQueuedAdResult.ad = ad;
                    foundAd = true;
                    onCreatedCreativeAdapter(mQueuedCreativeAdapter);
                    break;
                }
                MeldelixAdsManager.makeTrackCall(
                    "ZADE_tracing", 
                    "banner_loadNextCreative", 
                    this.getAdSlotName(), 
                    foundAd ? "foundAd" : "failed", 
                    null, null, null, 
                    Integer.toString(this.mCreativesAttempted));
                if (foundAd) {
                    loadAdCreative();
                } else {
                    handleAdLoadFailure(mFailedLoadAdCause, "No more creatives to fallback to");
                }

            }
        }
    }

    @Override
    public void handleSerialW2EProceed() {
    }
    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter) {
        // not used
    }
    
    /**
     * {@inheritDoc}
     * @see CreativeAdapterDelegate#onClickedAd(CreativeAdapter)
     */
    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        if (mAdDelegate != null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }
    }

    /**
     * {@inheritDoc}
     * @see CreativeAdapterDelegate#onAdResized()
     */
    @Override
    public void onAdResized() {
        // Rotation pauses while the ad is resized; onAdCollapsed restarts it with a full interval
        // counted from the collapse.
        stopRotation();
    }
    /**
     * {@inheritDoc}
     * @see CreativeAdapterDelegate#onAdCollapsed()
     */
    @Override
    public void onAdCollapsed() {
        startRotation();
    }
}
