package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrestitialController extends InterstitialController implements PrestitialAd, SelectAdsListener {
    private static final String LOG_TAG = PrestitialController.class.getSimpleName();

    // Static map of the next allowed load dates for each prestitial ad slot name, shared
    // across instances of PrestitialController.
    private static Map<String, Date> mNextAllowedLoad = Collections.synchronizedMap(new HashMap<String, Date>());
    PrestitialAdDelegate mAdDelegate;

    public PrestitialController(Activity activity, PrestitialControllerParameters parameters) {
        super(activity, parameters);
    }

    ///////////////////////////////////////////////////////////////////
    // PrestitialController
    ///////////////////////////////////////////////////////////////////

    @Override
    protected boolean canRetryLoadForConfiguration(AdConfiguration adConfiguration) {
        return adConfiguration.shouldRetryPrestitialLoad();
    }

    /**
     * Prestitial ads are always allowed to show.
     */
    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    /**
     * Checks that the loading interval has passed before precaching the ad.
     */
    @Override
    public void precache() {
        Date now = new Date();
        Date nextAllowed = mNextAllowedLoad.get(this.getAdSlotName());

        // Add memory threshold check if the feature is enabled.
        if (MeldelixAdsManager.memoryFeatureEnabled) {
            AdLog.m(LOG_TAG, "precaching " + getAdSlotName(), this.getActivityContext());

            // Get the memory data
            String message = "Precaching " + getAdSlotName();
            HashMap<String, Object> memoryData = MemoryUtils.getWithinMemoryThresholdInfo(this.getActivityContext(), message);

            this.getReportService().reportMemoryStats(this.getAdSlotName(), null, AdEvent.MemoryState.BeforePrecache,
                    (Long)memoryData.get("USED_PSS"),
                    (Long)memoryData.get("AVAILABLE_PSS"),
                    MeldelixAdsManager.getMemoryThreshold(),
                    (Long)memoryData.get("THRESHOLD_PSS"),
                    (Long)memoryData.get("TOTAL_DEVICE_MEM"),
                    (String)memoryData.get("MESSAGE"));

            // The memory check runs before the interval check, so a memory failure is reported
            // even while the interval blocks loading. Stats are reported whenever the feature is
            // on, even if threshold enforcement is off. The Boolean cast unboxes, so this entry
            // must be present.
            if (MeldelixAdsManager.isMemoryThresholdEnabled() && !(Boolean)memoryData.get("IS_WITHIN_MEMORY_THRESHOLD")) {
                handleAdLoadFailure(AdEvent.FailedLoadAdCause.MemoryThreshold, (String)memoryData.get("MESSAGE"));
                return;
            }
        }

        // A null entry means no prestitial has been displayed for this slot yet. after() is
        // strict, so a load exactly at the allowed time is skipped.
        if (nextAllowed == null || now.after(nextAllowed)) {
            super.precache();

            // Add memory threshold data after getting the ad
            if (MeldelixAdsManager.memoryFeatureEnabled) {
                String message = "After precaching " + getAdSlotName();
                HashMap<String, Object> memoryData = MemoryUtils.getWithinMemoryThresholdInfo(this.getActivityContext(), message);

                this.getReportService().reportMemoryStats(this.getAdSlotName(), null, AdEvent.MemoryState.AfterPrecache,
                        (Long)memoryData.get("USED_PSS"),
                        (Long)memoryData.get("AVAILABLE_PSS"),
                        MeldelixAdsManager.getMemoryThreshold(),
                        (Long)memoryData.get("THRESHOLD_PSS"),
                        (Long)memoryData.get("TOTAL_DEVICE_MEM"),
                        (String)memoryData.get("MESSAGE"));
            }
        } else {
            AdLog.i(LOG_TAG, "Prestitial load skipped.");

            // A skipped load is reported through onSkippedAdLoad, not as a load failure.
            this.notifyDelegateSkippedLoad();
        }
    }

    /**
     * Show the prestitial ad if available.
     */
    @Override
    public void showIfAvailable() {
        // Only IDLE counts as unavailable. Any other state, including still loading, goes on to
        // show.
        if (super.mLoadState == BaseInterstitialController.Interstitial.LoadState.IDLE) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "An attempt to show an ad was made, but no ad was loading or loaded");
            }

            this.notifyDelegateSkippedAd();
        } else {
            this.show(null, true);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // InterstitialController overrides
    ///////////////////////////////////////////////////////////////////

    /**
     * Stop waiting to display an ad that is still loading, then reset.
     */
    @Override
    void reset() {
        // An ad still loading with a display waiting on it has that wait cleared before the base
        // reset runs.
        if (super.mLoadState == BaseInterstitialController.Interstitial.LoadState.LOADING_AD && super.mDisplayState == BaseInterstitialController.Interstitial.DisplayState.WAITING_FOR_AD) {
            super.mDisplayState = BaseInterstitialController.Interstitial.DisplayState.IDLE;
            super.mAdCompleted = false;
        }

        super.reset();
    }

    /**
     * Nullify the delegate on destroy unless destruction is deferred.
     */
    @Override
    public void destroy() {
        super.destroy();
        // When destruction is deferred, the delegate is kept so later callbacks still reach it.
        if (!super.mDestroyDeferred) {
            mAdDelegate = null;
        }
    }

    /**
     * Get the user-preferred media volume for the current ad. If a delegate isn't set, assume default
     * rendering behavior and return 1.0.
     */
    @Override
    public float getVolumeForAd() {
        // Without a delegate, full volume is the default.
        return mAdDelegate == null ? 1.0f : mAdDelegate.getVolumeForAd(this.getAdSlotName());
    }

    /**
     * Marks interstitial ads as prestitials before validating the ad model.
     */
    @Override
    protected AdValidation validateAdModel(LineItem ad) {
        if (ad != null) {
            // Only Interstitial is rewritten; other slot types and null pass through unchanged.
            if (LineItem.AdSlotType.Interstitial.equals(ad.getAdSlotType())) {
                ad.setAdSlotType(LineItem.AdSlotType.Prestitial);
            }
        }

        return super.validateAdModel(ad);
    }

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        // The delegate hears of the click before the base handling runs.
        if (mAdDelegate != null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }

        super.onClickedAd(adapter);
    }


    ///////////////////////////////////////////////////////////////////
    // Delegate management
    ///////////////////////////////////////////////////////////////////

    /**
     * Set the ad delegate.
     */
    public void setDelegate(PrestitialAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    /**
     * Notify the ad delegate that an ad load completed.
     */
    @Override
    void notifyDelegateLoadedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onLoadedAd(this.getAdSlotName());
        }
    }

    /**
     * Notify the ad delegate that an ad failed to load.
     */
    @Override
    void notifyDelegateFailedToLoadAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToLoadAd(this.getAdSlotName());
        }
    }

    /**
     * Callback when a memory threshold has been reached.
     */
    @Override
    void notifyDelegateFailedMemoryThreshold(String memoryInfo) {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedMemoryThreshold(memoryInfo, this.getAdSlotName());
        }
    }

    /**
     * Notify the ad delegate that an ad was displayed and set the next allowed load time.
     */
    @Override
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDisplayedAd(this.getAdSlotName());
        }

        // The interval is in seconds, and zero or negative falls back to the configured default.
        int prestitialLoadInterval = mAdResult.ad.getPrestitialLoadInterval();

        if (prestitialLoadInterval <= 0) {
            prestitialLoadInterval = this.getConfiguration().getDefaultPrestitialLoadIntervalSeconds();
        }

        // The timestamp is set on display, so the interval counts from display rather than load.
        // The 1000L keeps the product in long, e.g. 300 seconds makes the next load allowed
        // 300,000 ms later.
        mNextAllowedLoad.put(this.getAdSlotName(), new Date(System.currentTimeMillis() + (prestitialLoadInterval * 1000L)));
    }

    /**
     * Notify the delegate that the display attempt failed.
     */
    @Override
    void notifyDelegateFailedToDisplayAd(boolean continueLoading) {
        if (mAdDelegate != null) {
            // continueLoading is not passed on, because this delegate callback takes only the slot
            // name.
            mAdDelegate.onFailedToDisplayAd(this.getAdSlotName());
        }
    }

    /**
     * Notify the delegate that the displayed ad was dismissed.
     */
    @Override
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDismissedAd(this.getAdSlotName(), mRewardCreditGranted);
        }
    }

    /**
     * Notify the ad delegate that an ad display was skipped.
     */
    @Override
    void notifyDelegateSkippedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onSkippedAd(this.getAdSlotName());
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Load Interval delegate for Prestitials only
    ///////////////////////////////////////////////////////////////////
    void notifyDelegateSkippedLoad() {
        if (mAdDelegate != null) {
            mAdDelegate.onSkippedAdLoad(this.getAdSlotName());
        }
    }
}
