/*
 * Specializes the interstitial load-and-display flow for rewarded ads. It picks a creative adapter
 * for each line item, exposes the loaded ad's reward and branded offer image, and reports surface
 * and prompt events. Lifecycle callbacks go to an optional RewardedAdDelegate, tagged with the ad
 * slot name. The superclass drives loading and display and calls the notifyDelegate hooks here,
 * and each hook does nothing until setDelegate supplies a delegate. The query and reporting
 * methods read the shared mAdResult and do nothing, or return null, when no result is held.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RewardedController extends InterstitialController implements RewardedAd, SelectAdsListener {

    private final static String TAG = RewardedController.class.getSimpleName();

    public RewardedController(Context context, RewardedControllerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Maps the line item's creative type to an adapter that uses this controller as its delegate
     * and shares the report service. Rich items with internal feature access get the internal
     * MRAID adapter, and other Rich items get the plain one. Unknown types yield null, as do
     * third-party items whose provider is not "mopub" or whose factory yields no adapter; the null
     * is logged once at the end, so callers must handle it.
     */
    @Override
    CreativeAdapter createCreativeAdapter(LineItem lineItem) {
        CreativeAdapter creativeAdapter;
        switch(lineItem.getAdCreativeType()) {
            case Image:
                creativeAdapter = new ImageCreativeAdapter(lineItem, ImageCreativeAdapter.PlacementType.Interstitial, this, getReportService());
                break;
            case Rich:
                MRAIDWebView.PlacementType placementType = MRAIDWebView.PlacementType.Interstitial;
                creativeAdapter = (lineItem.hasInternalFeaturesAccess() )
                        ? new MRAIDInternalCreativeAdapter(lineItem, placementType, this, null, getReportService())
                        : new MRAIDCreativeAdapter(lineItem, placementType, this, getReportService());
                break;
            case Video:
                creativeAdapter = new VideoCreativeAdapter(lineItem, this, getReportService());
                break;
            case ThirdParty:
                creativeAdapter = null;
                String providerId = lineItem.getProviderId();
                // The null check comes first, so a third-party item with no provider id falls
                // through to the null result.
                if (providerId != null && providerId.equals("mopub")) {
                    // The factory class is loaded by name at run time; when it cannot be found,
                    // the load result is null and that case is logged below.
                    Class creativeAdapterFactoryClass = ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory");
                    // All inputs for the factory travel in this one map under fixed string keys,
                    // including this controller as the delegate.
                    Map<String, Object> rewardedMapParamsUserInfo = new HashMap();
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryAppID", mAppId);
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryAd", lineItem);
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryDelegate", this);
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryReportService", getReportService());
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryAdConfiguration", getConfiguration());
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryAdImpressionDetails", getLocalTargetingParameters());
                    rewardedMapParamsUserInfo.put("CreativeAdapterFactoryClientConfigOptions", getClientConfigOptions());
                    if (creativeAdapterFactoryClass != null) {
                        // Looks up a static instantiate(CreativeAdapterType, Map) method, which is
                        // why the receiver passed to invokeObject is null.
                        ReflectionMethod reflectionMethod = new ReflectionMethod(creativeAdapterFactoryClass, "instantiate", new Class[]{CreativeAdapterType.class, Map.class});
                        Object creativeAdapterObject = reflectionMethod.invokeObject(null, new Object[]{CreativeAdapterType.CreativeRewardedAdapter, rewardedMapParamsUserInfo});
                        // The instanceof test also rejects a null return, so a failed invocation
                        // ends in the logged branch rather than a cast error.
                        if (creativeAdapterObject instanceof CreativeAdapter) {
                            creativeAdapter = (CreativeAdapter) creativeAdapterObject;
                        } else {
                            AdLog.e(TAG, "CreativeAdapterObject loaded through reflection is not an instance of CreativeAdapter. (Likely null)");
                        }
                    } else {
                        AdLog.e(TAG, "CreativeAdapterFactoryClass loaded through reflection is null.");
                    }
                }

                break;
            default:
                creativeAdapter = null;
                break;
        }

        if (creativeAdapter == null) {
            AdLog.e(TAG, "CreativeAdapter not implemented for [" + lineItem.getAdCreativeType() + ", " + lineItem.getProviderId() + "]");
        }

        return creativeAdapter;
    }

    /**
     * Whether a failed load may be retried depends on the configuration's rewarded-specific flag,
     * not on the interstitial one.
     */
    @Override
    protected boolean canRetryLoadForConfiguration(AdConfiguration config) {
        return config.shouldRetryRewardedLoad();
    }

    /**
     * Rewarded ads never veto display here, so the superclass's show path always proceeds past
     * this check.
     */
    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    //region RewardedAd

    @Override
    public boolean isAvailable() {
        // Only the AD_READY state counts; loading, failed or expired states all report
        // unavailable.
        return getLoadState() == Interstitial.LoadState.AD_READY;
    }

    /**
     * Returns the payload of the first BRANDED_ASSET content with non-empty text, and only while
     * the ad is ready. For example, with contents [null, branded "", branded "img"], the loop
     * skips the null and the empty payload and returns "img". It returns null when nothing
     * matches.
     */
    public String offerImageUrl() {
        String url = null;
        if (mAdResult != null && mAdResult.ad != null && isAvailable()) {
            for (AdContent adContent : mAdResult.ad.getAdContents()) {
                if (adContent != null && adContent.getContentClass() == AdContent.ContentClass.BRANDED_ASSET) {
                    if (!TextUtils.isEmpty(adContent.getPayload())) {
                        url = adContent.getPayload();
                        break;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Unlike offerImageUrl, this does not require the ad to be ready; any held result with an ad
     * yields its reward, which may itself be null.
     */
    public IncentivizedReward reward() {
        IncentivizedReward reward = null;
        if (mAdResult != null && mAdResult.ad != null) {
            reward = mAdResult.ad.getIncentivizedReward();
        }
        return reward;
    }

    /**
     * This and the three reporters below send nothing when no ad result is held.
     */
    public void didSurface() {
        AdLog.d(TAG, "didSurface");
        if (mAdResult != null) {
            getReportService().reportSurfaced(mAdResult.ad);
        }
    }

    public void didSurfaceClick() {
        AdLog.d(TAG, "didSurfaceClick");
        if (mAdResult != null) {
            getReportService().reportSurfaceClick(mAdResult.ad);
        }
    }

    public void didPrompt() {
        AdLog.d(TAG, "didPrompt");
        if (mAdResult != null) {
            getReportService().reportPrompted(mAdResult.ad);
        }
    }

    public void didPromptAccept() {
        AdLog.d(TAG, "didPromptAccept");
        if (mAdResult != null) {
            getReportService().reportPromptAccept(mAdResult.ad);
        }
    }

    //endregion

    //region SelectAdsListener

    @Override
    public void didNotOfferAd() {
        // Once an ad has been displayed, declining the offer is not reported as unavailability.
        if (getDisplayState() != Interstitial.DisplayState.DISPLAYED_AD) {
            // Computed before branching, but only the unfulfilled and load-failed cases use it;
            // the no-ad case reports null ids.
            String impressionId = getImpressionId(mAdResult, getRequestId());

            // No Ad was requested
            if (mAdResult == null) {
                getReportService().reportUnavailable(getAdSlotName(), null, null, AdEvent.FailedAdCause.NoAd);
            }
            // Ad was received but not loaded
            else if (!TextUtils.isEmpty(mAdResult.serverUnfulfilledBitmask)) {
                // A non-empty server unfulfilled bitmask means the server returned no fill, so it
                // is reported as unfulfilled with the derived mask rather than as a load failure.
                getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mAdResult));
            }
            // Ad was received but failed to load
            else {
                getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult, AdEvent.FailedAdCause.LoadFailed);
            }
        }
    }

    //endregion

    @Override
    public void destroy() {
        super.destroy();

        // When destruction is deferred, the delegate is kept so callbacks that arrive before the
        // deferred teardown still reach it.
        if (!mDestroyDeferred) {
            mAdDelegate = null;
        }
    }

    //region InterstitialController

    @Override
    void notifyDelegateLoadedAd() {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateLoadedAd");
            mAdDelegate.onLoadedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateFailedToLoadAd");
            mAdDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedMemoryThreshold(String stage) {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateFailedMemoryThreshold");
            mAdDelegate.onFailedMemoryThreshold(stage, getAdSlotName());
        }
    }

    @Override
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateDisplayedAd");
            mAdDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateDismissedAd");
            // Passes mRewardCreditGranted so the delegate learns on dismissal whether the viewer
            // earned the reward.
            mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
        }
    }

    @Override
    void notifyDelegateExpiredAd() {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateExpiredAd");
            mAdDelegate.onExpiredAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToDisplayAd(boolean isRequested) {
        if (mAdDelegate != null) {
            AdLog.d(TAG, "notifyDelegateFailedToDisplayAd");
            mAdDelegate.onFailedToDisplayAd(getAdSlotName());
        }
    }

    //endregion

    //region Creative Ad Adapter Delegate
    @Override
    public void onClickedAd(CreativeAdapter ca) {
        // Clicks from any creative adapter are forwarded under this controller's slot name; the
        // adapter argument is not used.
        if (mAdDelegate != null) {
            AdLog.d(TAG, "onClickedAd");
            mAdDelegate.onClickedAd(getAdSlotName());
        }
    }

    /**
     * Set by setDelegate, and may be null; every notify method checks it before calling, so a
     * missing delegate silently drops events.
     */
    private RewardedAdDelegate mAdDelegate;
    public void setDelegate(RewardedAdDelegate delegate) {
        mAdDelegate = delegate;
    }
    //endregion
}
