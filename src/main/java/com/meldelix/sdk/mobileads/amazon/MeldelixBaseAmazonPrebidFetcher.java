package com.meldelix.sdk.mobileads.amazon;

import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;

/**
 * Base class for requesting prebids from Amazon's SDK.
 * This class is responsible for making track calls and configuring the Amazon ad request.
 */
public abstract class MeldelixBaseAmazonPrebidFetcher {

    protected static final String ZCOUNTER = "ads_prebid";
    protected static final String ZKINGDOM = "load_ad";
    protected String ZFAMILY;
    protected String ZGENUS;
    protected String ZMILESTONE;
    protected LineItem.AdSlotType adSlotType;
    protected String adUnitId;

    /**
     * Subclasses pass the slot type, ad unit id and milestone. The ad unit id also becomes ZGENUS,
     * so it is both the config lookup key and the genus sent in every track call.
     */
    protected MeldelixBaseAmazonPrebidFetcher(LineItem.AdSlotType adSlotType, String adUnitId, String zMilestone) {
        this.ZGENUS = adUnitId;
        this.adUnitId = adUnitId;
        this.ZMILESTONE = zMilestone;
        this.adSlotType = adSlotType;
    }

    /**
     * Builds the Amazon request for this ad unit and sends a started or not_started track call. It
     * returns null when no config exists for the ad unit, and also when the Amazon SDK is
     * disabled, so callers must check for null.
     */
    protected DTBAdRequest initializeDTBAdRequest() {
        DTBAdRequest adRequest = null;

        // get the amazon prebid config data for this ad placement
        HashMap<String, AmazonPrebidConfigData> amazonPrebidConfigDataHashMap = MeldelixAdsManager.getAmazonPrebidConfigData();
        // A null map and a missing key are handled the same way: no request is built and ZFAMILY
        // keeps whatever value it already had.
        if(amazonPrebidConfigDataHashMap != null && amazonPrebidConfigDataHashMap.containsKey(this.adUnitId)) {
            AmazonPrebidConfigData amazonPrebidConfigData = amazonPrebidConfigDataHashMap.get(this.adUnitId);
            // For example, app id "123" gives ZFAMILY "amazon:123".
            this.ZFAMILY = "amazon" + ":" + amazonPrebidConfigData.getAmazonAppId();
            adRequest = safedk_DTBAdRequest_init();
            // Only Banner and Interstitial get sizes. Any other slot type yields a request with no
            // sizes set.
            if(this.adSlotType == LineItem.AdSlotType.Banner) {
                safedk_DTBAdRequest_setSizes(adRequest, new DTBAdSize[]{safedk_DTBAdSize_init(amazonPrebidConfigData.getWidth(), amazonPrebidConfigData.getHeight(), amazonPrebidConfigData.getAmazonUuId())});
            } else if(this.adSlotType == LineItem.AdSlotType.Interstitial) {
                safedk_DTBAdRequest_setSizes(adRequest, new DTBAdSize[]{safedk_DTBAdSize$DTBInterstitialAdSize_init(amazonPrebidConfigData.getAmazonUuId())});
            }

            AdLog.d(AdEvent.LOG_TAG, "Requesting a bid from Amazon for " + amazonPrebidConfigData.getAdPlacementName());

            // send the track call indicating that the request to amazon for prebid has been made
            MeldelixAdsManager.makeTrackCall(ZCOUNTER, ZKINGDOM, "started", null, this.ZFAMILY, this.ZGENUS, null, this.ZMILESTONE);
        } else {
            // send the track call indicating that the prebid config data for this ad placement is missing
            MeldelixAdsManager.makeTrackCall(ZCOUNTER, ZKINGDOM, "not_started", "zade: config-data missing", "amazon:unknown", this.ZGENUS, null, this.ZMILESTONE);
        }

        return adRequest;
    }

    // creates the ad request only when the Amazon SDK is enabled, otherwise returns null
    public static DTBAdRequest safedk_DTBAdRequest_init() {
        Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdRequest;-><init>()V");
        // The enabled check comes first, so a disabled SDK is never constructed and no timing is
        // recorded.
        if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
            return null;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdRequest;-><init>()V");
        DTBAdRequest request = new DTBAdRequest();
        // stopMeasure is keyed by the signature string alone, so it must match the one passed to
        // startMeasure exactly.
        startTimeStats.stopMeasure("Lcom/amazon/device/ads/DTBAdRequest;-><init>()V");
        return request;
    }

    // sets the ad sizes only when the Amazon SDK is enabled
    public static void safedk_DTBAdRequest_setSizes(DTBAdRequest adRequest, DTBAdSize[] sizes) {
        Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdRequest;->setSizes([Lcom/amazon/device/ads/DTBAdSize;)V");
        // Returning here before use means a null request from the disabled-SDK init path is never
        // dereferenced.
        if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdRequest;->setSizes([Lcom/amazon/device/ads/DTBAdSize;)V");
        adRequest.setSizes(sizes);
        startTimeStats.stopMeasure("Lcom/amazon/device/ads/DTBAdRequest;->setSizes([Lcom/amazon/device/ads/DTBAdSize;)V");
    }

    // creates the interstitial ad size only when the Amazon SDK is enabled, otherwise returns null
    public static DTBAdSize.DTBInterstitialAdSize safedk_DTBAdSize$DTBInterstitialAdSize_init(String slotUuid) {
        Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdSize$DTBInterstitialAdSize;-><init>(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
            return null;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdSize$DTBInterstitialAdSize;-><init>(Ljava/lang/String;)V");
        DTBAdSize.DTBInterstitialAdSize size = new DTBAdSize.DTBInterstitialAdSize(slotUuid);
        startTimeStats.stopMeasure("Lcom/amazon/device/ads/DTBAdSize$DTBInterstitialAdSize;-><init>(Ljava/lang/String;)V");
        return size;
    }

    // creates the banner ad size only when the Amazon SDK is enabled, otherwise returns null
    public static DTBAdSize safedk_DTBAdSize_init(int width, int height, String slotUuid) {
        Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdSize;-><init>(IILjava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
            return null;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdSize;-><init>(IILjava/lang/String;)V");
        DTBAdSize size = new DTBAdSize(width, height, slotUuid);
        startTimeStats.stopMeasure("Lcom/amazon/device/ads/DTBAdSize;-><init>(IILjava/lang/String;)V");
        return size;
    }
}
