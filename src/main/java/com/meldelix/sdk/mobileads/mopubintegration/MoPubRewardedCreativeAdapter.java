/*
 * Connects one line item to MoPub's static rewarded-video API. The constructor registers the
 * adapter with the shared MoPubRewardedVideoListenerManager under its ad unit id, loadAd asks
 * MoPub to load that unit, and showDirectAd plays it with a Base64 JSON payload of identifiers.
 * MoPub's callbacks reach the manager, which calls the matching onRewardedVideo method here; each
 * forwards to the CreativeAdapterDelegate, and clicks also go to the AdReportService. The
 * mIsPresenting flag decides whether a load failure counts as a display failure. MoPub calls go
 * through static wrappers that skip MoPub when its SDK is disabled.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONObject;

public class MoPubRewardedCreativeAdapter extends BaseMoPubCreativeAdapter {

    private static final String LOG_TAG = MoPubRewardedCreativeAdapter.class.getSimpleName();

    /**
     * Keys of the JSON object that showDirectAd builds and Base64-encodes as the custom data
     * passed to MoPub's show call.
     */
    private static final String APP_ID = "appId";
    private static final String CLIENT_ID = "clientId";
    private static final String SN_ID = "snid";
    private static final String ZID = "zid";
    private static final String AD_SLOT_NAME = "adSlotName";
    private static final String LINE_ITEM_ID = "lineItemId";
    private static final String CREATIVE_ID = "creativeId";
    private static final String IMPRESSION_ID = "impressionId";

    /**
     * Only showDirectAd and onRewardedVideoLoadFailure write this flag. While it is true,
     * onRewardedVideoLoadFailure reports a display failure instead of a load failure.
     */
    private boolean mIsPresenting = false;

    /**
     * Package-private, so instances are built only by code in this package.
     */
    MoPubRewardedCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate,
                                 AdReportService reportService, AdTargetingParameters meldelixTargeting) {
        super(ad, delegate, reportService, meldelixTargeting);

        // Registration replaces any adapter already stored under the same ad unit id, so only the
        // last one constructed for an id receives callbacks. An item without content is not
        // registered; validateAd refuses it.
        if (mContent != null) {
            MoPubRewardedVideoListenerManager.getInstance().setCreativeAdapterForAdUnitId(mContent.getVic(), this);
        }
    }

    /**
     * No-op: a load already handed to MoPub is not stopped, and its result may still reach this
     * adapter through the manager.
     */
    @Override
    public void cancelLoadAd() { }

    @Override
    public void resetCancelFlag() { }

    @Override
    public void loadAd(Context activityContext) {
        // Without a delegate nothing could receive the load result, so no request is made. The
        // request carries the keywords and the player id as customer id; the extra-keywords and
        // location slots are null, and no mediation settings are passed.
        if (mDelegate != null) {
            String keywords = getKeywords();
            String adUnitId = mContent.getVic();
            String customerId = getPlayerId();
            // When the MoPub SDK is disabled this wrapper returns null, and the load wrapper below
            // then returns without loading, so no load callback follows.
            MoPubRewardedVideoManager.RequestParameters parameters = safedk_MoPubRewardedVideoManager$RequestParameters_init(keywords, null, null, customerId);
            // The outcome comes back through MoPubRewardedVideoListenerManager as
            // onRewardedVideoLoadSuccess or onRewardedVideoLoadFailure.
            safedk_MoPubRewardedVideos_loadRewardedVideo(adUnitId, parameters, new MediationSettings[0]);
        }
    }

    /**
     * The map entry is removed before the base teardown, so late MoPub events for this ad unit are
     * dropped rather than routed here; a newer adapter registered for the ad unit keeps its entry.
     */
    @Override
    public void destroyAd() {
        if (mContent != null) {
            MoPubRewardedVideoListenerManager.getInstance().removeCreativeAdapterForAdUnitId(mContent.getVic(), this);
        }
        super.destroyAd();
    }

    /**
     * Rewarded videos are shown only through showDirectAd; the container path does nothing.
     */
    @Override
    public void showAd(AdContainer parent) { }

    @Override
    public void showDirectAd() {
        // Set before the availability check, so a load failure that arrives after this point is
        // reported to the delegate as a display failure.
        mIsPresenting = true;
        String adUnitId = mContent.getVic();
        AdLog.i(LOG_TAG, "showDirectAd: adUnitId=" + adUnitId);
        // This is false when MoPub reports no loaded video for the unit or when the SDK is
        // disabled; either way the show fails at once.
        if (safedk_MoPubRewardedVideos_hasRewardedVideo(adUnitId)) {
            String customEventData = null;
            // The payload is a JSON object with the eight keys above, such as
            // {"appId":…,"clientId":…,…,"impressionId":…}. JSONObject.put with a null value
            // removes the key, so null fields are left out.
            try {
                JSONObject eventDataJson = new JSONObject();
                eventDataJson.put(APP_ID, mAppId);
                eventDataJson.put(CLIENT_ID, mClientId);
                eventDataJson.put(SN_ID, mSnid);
                eventDataJson.put(ZID, mZid);
                eventDataJson.put(AD_SLOT_NAME, mAd.getAdSlotName());
                eventDataJson.put(LINE_ITEM_ID, mAd.getLineItemId());
                eventDataJson.put(CREATIVE_ID, mAd.getCreativeId());
                eventDataJson.put(IMPRESSION_ID, mAd.getImpressionId());
                // NO_WRAP keeps the Base64 text on one line with no line breaks.
                customEventData = Base64.encodeToString(eventDataJson.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                // A failure here is only logged, and the video is still shown with null custom
                // data.
                AdLog.e(LOG_TAG, "showDirectAd, failed to build custom data.", e);
            }
            safedk_MoPubRewardedVideos_showRewardedVideo(adUnitId, customEventData);
        } else {
            // Cleared because no video will play, so a later load failure is again reported as a
            // load failure.
            mIsPresenting = false;
            if (mDelegate != null) {
                mDelegate.onFailedToDisplayDirectAd(this);
            }
        }
    }

    /**
     * Called by MoPubRewardedVideoListenerManager after it has matched MoPub's callback to this
     * adapter by ad unit id; the id itself is not used here.
     */
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoLoadSuccess");
        if (mDelegate != null) {
            mDelegate.onLoadedAd(this);
        }
    }

    /**
     * After showDirectAd the failure goes to the delegate as a display failure and the flag is
     * cleared. Otherwise the delegate gets a load failure, with the error code's enum name as the
     * reason, or an empty value from the wrapper when MoPub is disabled.
     */
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onRewardedVideoLoadFailure, error code = " + errorCode);
        if (mDelegate != null) {
            if (mIsPresenting) {
                mDelegate.onFailedToDisplayDirectAd(this);
                mIsPresenting = false;
            }
            else {
                mDelegate.onFailedToLoadAd(this, safedk_MoPubErrorCode_name(errorCode));
            }
        }
    }

    /**
     * Playback start is what the delegate receives as the direct ad having been displayed.
     */
    public void onRewardedVideoStarted(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoStarted");
        if (mDelegate != null) {
            mDelegate.onDisplayedDirectAd(this);
        }
    }

    /**
     * A playback error reaches the delegate as a display failure, the same as a missing video in
     * showDirectAd.
     */
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        AdLog.i(LOG_TAG, "onRewardedVideoPlaybackError");
        if (mDelegate != null) {
            mDelegate.onFailedToDisplayDirectAd(this);
        }
    }

    /**
     * The delegate hears of the click only when one is set, but the report service is always told.
     * It first gets a plain click report and then one with the network details read from MoPub's
     * current custom event for this unit.
     */
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClicked");
        if (mDelegate != null) {
            mDelegate.onClickedAd(this);
        }
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, this.getNetworkRequestID(), this.getNetworkType(), this.getNetworkCreativeId(), this.getAdGroupId());
    }

    public void onRewardedVideoClosed(String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClosed");
        if (mDelegate != null) {
            // The delegate is asked to close the adapter first and is then told that the direct ad
            // closed.
            mDelegate.onCreativeAdapterRequestClose(this);
            mDelegate.onDirectAdClosed(this);
        }
    }

    /**
     * Completion grants the incentive through onIncentivizedAdCredit. The amount and type in the
     * MoPub reward are not passed on.
     */
    public void onRewardedVideoCompleted(String adUnitId, MoPubReward reward) {
        AdLog.d(LOG_TAG, "onRewardedVideoCompleted");
        if (mDelegate != null) {
            mDelegate.onIncentivizedAdCredit();
        }
    }

    /**
     * Reads the value from the custom event MoPub holds for this ad unit. It returns null when
     * MoPub has none or the SDK is disabled, because the getCustomEvent wrapper returns null in
     * both cases.
     */
    @Override
    public String getNetworkRequestID() {
        String adUnitId = mContent.getVic();
        CustomEventRewardedAd customEventRewardedAd = safedk_MoPubRewardedVideoManager_getCustomEvent(adUnitId);
        if (customEventRewardedAd != null) {
            return safedk_CustomEventRewardedAd_getNetworkRequestId(customEventRewardedAd);
        }
        else {
            return null;
        }
    }

    /**
     * Same lookup as getNetworkRequestID, returning the network type instead.
     */
    @Override
    public String getNetworkType() {
        String adUnitId = mContent.getVic();
        CustomEventRewardedAd customEventRewardedAd = safedk_MoPubRewardedVideoManager_getCustomEvent(adUnitId);
        if (customEventRewardedAd != null) {
            return safedk_CustomEventRewardedAd_getNetworkType(customEventRewardedAd);
        }
        else {
            return null;
        }
    }

    /**
     * Same lookup as getNetworkRequestID, returning the network creative id instead.
     */
    @Override
    public String getNetworkCreativeId() {
        String adUnitId = mContent.getVic();
        CustomEventRewardedAd customEventRewardedAd = safedk_MoPubRewardedVideoManager_getCustomEvent(adUnitId);
        if (customEventRewardedAd != null) {
            return safedk_CustomEventRewardedAd_getNetworkCreativeId(customEventRewardedAd);
        }
        else {
            return null;
        }
    }

    /**
     * Same lookup as getNetworkRequestID, returning the ad group id instead.
     */
    @Override
    public String getAdGroupId() {
        String adUnitId = mContent.getVic();
        CustomEventRewardedAd customEventRewardedAd = safedk_MoPubRewardedVideoManager_getCustomEvent(adUnitId);
        if (customEventRewardedAd != null) {
            return safedk_CustomEventRewardedAd_getAdGroupId(customEventRewardedAd);
        }
        else {
            return null;
        }
    }

    // SafeDK-instrumented MoPub calls: each is skipped (with an empty result) when the MoPub SDK is disabled.

    public static String safedk_CustomEventRewardedAd_getAdGroupId(CustomEventRewardedAd rewardedAd) {
        // Each wrapper logs the JVM descriptor of the call it stands for. When MoPub is enabled,
        // it times the real call between startMeasure and stopMeasure under the com.mopub key.
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventRewardedAd;->getAdGroupId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            // The result for a disabled SDK comes from DexBridge, keyed by the String type
            // descriptor.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventRewardedAd;->getAdGroupId()Ljava/lang/String;");
        String adGroupId = rewardedAd.getAdGroupId();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventRewardedAd;->getAdGroupId()Ljava/lang/String;");
        return adGroupId;
    }

    public static String safedk_CustomEventRewardedAd_getNetworkCreativeId(CustomEventRewardedAd rewardedAd) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkCreativeId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkCreativeId()Ljava/lang/String;");
        String networkCreativeId = rewardedAd.getNetworkCreativeId();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkCreativeId()Ljava/lang/String;");
        return networkCreativeId;
    }

    public static String safedk_CustomEventRewardedAd_getNetworkRequestId(CustomEventRewardedAd rewardedAd) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkRequestId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkRequestId()Ljava/lang/String;");
        String networkRequestId = rewardedAd.getNetworkRequestId();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkRequestId()Ljava/lang/String;");
        return networkRequestId;
    }

    public static String safedk_CustomEventRewardedAd_getNetworkType(CustomEventRewardedAd rewardedAd) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkType()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkType()Ljava/lang/String;");
        String networkType = rewardedAd.getNetworkType();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventRewardedAd;->getNetworkType()Ljava/lang/String;");
        return networkType;
    }

    /**
     * Used by onRewardedVideoLoadFailure to turn the error code into the reason text passed to
     * onFailedToLoadAd.
     */
    public static String safedk_MoPubErrorCode_name(MoPubErrorCode errorCode) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        String name = errorCode.name();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        return name;
    }

    /**
     * Unlike the String wrappers, this returns null when the SDK is disabled. loadAd then hands
     * that null to the load wrapper, which returns early in the same case.
     */
    public static MoPubRewardedVideoManager.RequestParameters safedk_MoPubRewardedVideoManager$RequestParameters_init(String keywords,
            String extraKeywords, Location location, String customerId) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;-><init>(Ljava/lang/String;Ljava/lang/String;Landroid/location/Location;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;-><init>(Ljava/lang/String;Ljava/lang/String;Landroid/location/Location;Ljava/lang/String;)V");
        MoPubRewardedVideoManager.RequestParameters parameters = new MoPubRewardedVideoManager.RequestParameters(keywords,
                extraKeywords, location, customerId);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;-><init>(Ljava/lang/String;Ljava/lang/String;Landroid/location/Location;Ljava/lang/String;)V");
        return parameters;
    }

    /**
     * Returns null when the SDK is disabled; each of the four network getters treats null as
     * having no custom event.
     */
    public static CustomEventRewardedAd safedk_MoPubRewardedVideoManager_getCustomEvent(String adUnitId) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideoManager;->getCustomEvent(Ljava/lang/String;)Lcom/mopub/mobileads/CustomEventRewardedAd;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideoManager;->getCustomEvent(Ljava/lang/String;)Lcom/mopub/mobileads/CustomEventRewardedAd;");
        CustomEventRewardedAd customEvent = MoPubRewardedVideoManager.getCustomEvent(adUnitId);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideoManager;->getCustomEvent(Ljava/lang/String;)Lcom/mopub/mobileads/CustomEventRewardedAd;");
        return customEvent;
    }

    /**
     * Returns false when the SDK is disabled, so showDirectAd reports a display failure instead of
     * calling show.
     */
    public static boolean safedk_MoPubRewardedVideos_hasRewardedVideo(String adUnitId) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->hasRewardedVideo(Ljava/lang/String;)Z");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->hasRewardedVideo(Ljava/lang/String;)Z");
        boolean hasRewardedVideo = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->hasRewardedVideo(Ljava/lang/String;)Z");
        return hasRewardedVideo;
    }

    /**
     * Returns without loading when the SDK is disabled, so MoPub sends no load callback.
     */
    public static void safedk_MoPubRewardedVideos_loadRewardedVideo(String adUnitId,
            MoPubRewardedVideoManager.RequestParameters requestParameters, MediationSettings[] mediationSettings) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->loadRewardedVideo(Ljava/lang/String;Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;[Lcom/mopub/common/MediationSettings;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->loadRewardedVideo(Ljava/lang/String;Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;[Lcom/mopub/common/MediationSettings;)V");
        MoPubRewardedVideos.loadRewardedVideo(adUnitId, requestParameters, mediationSettings);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->loadRewardedVideo(Ljava/lang/String;Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;[Lcom/mopub/common/MediationSettings;)V");
    }

    /**
     * customData is null when showDirectAd could not build the payload.
     */
    public static void safedk_MoPubRewardedVideos_showRewardedVideo(String adUnitId,
            String customData) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->showRewardedVideo(Ljava/lang/String;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->showRewardedVideo(Ljava/lang/String;Ljava/lang/String;)V");
        MoPubRewardedVideos.showRewardedVideo(adUnitId, customData);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->showRewardedVideo(Ljava/lang/String;Ljava/lang/String;)V");
    }

}
