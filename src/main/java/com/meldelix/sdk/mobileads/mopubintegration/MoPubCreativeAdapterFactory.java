/*
 * Builds the MoPub-backed creative adapter for a requested adapter type. instantiate first turns
 * off MoPub location awareness, then reads the line item, delegate, report service and targeting
 * parameters out of the map, and passes all four to the banner, interstitial or rewarded adapter
 * constructor. The two static helpers below wrap the MoPub calls so that they are logged, timed
 * and skipped when the MoPub SDK is reported as disabled.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import com.mopub.common.MoPub;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterFactory;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

public class MoPubCreativeAdapterFactory extends CreativeAdapterFactory {
    /**
     * Returns a new adapter on every call, so callers own it. A null creativeAdapterType makes the
     * switch throw NullPointerException, and a map value of the wrong type makes its cast throw
     * ClassCastException.
     */
    public static CreativeAdapter instantiate(CreativeAdapterType creativeAdapterType, Map<String, Object> map) {
        // Runs on every call, before the map is read and whatever the type, even one that yields
        // null. When the SDK check fails, the setter returns early, so the value from
        // generateEmptyObject is not passed on to MoPub.
        safedk_MoPub_setLocationAwareness(safedk_getSField_MoPub$LocationAwareness_DISABLED());
        // Absent keys give null, and that null goes to the adapter constructor unchecked; all four
        // values are read even though only one constructor uses them.
        LineItem lineItem = (LineItem) map.get("CreativeAdapterFactoryAd");
        CreativeAdapterDelegate creativeAdapterDelegate = (CreativeAdapterDelegate) map.get("CreativeAdapterFactoryDelegate");
        AdReportService adReportService = (AdReportService) map.get("CreativeAdapterFactoryReportService");
        AdTargetingParameters adTargetingParameters = (AdTargetingParameters) map.get("CreativeAdapterFactoryAdImpressionDetails");
        BaseMoPubCreativeAdapter baseMoPubCreativeAdapter = null;
        switch (creativeAdapterType) {
            case CreativeBannerAdapter:
                return new MoPubBannerCreativeAdapter(lineItem, creativeAdapterDelegate, adReportService, adTargetingParameters);
            case CreativeInterstitialAdapter:
                return new MoPubInterstitialCreativeAdapter(lineItem, creativeAdapterDelegate, adReportService, adTargetingParameters);
            case CreativeRewardedAdapter:
                return new MoPubRewardedCreativeAdapter(lineItem, creativeAdapterDelegate, adReportService, adTargetingParameters);
            // Any type without a case, such as a future enum constant, yields null rather than an
            // adapter.
            default:
                return baseMoPubCreativeAdapter;
        }
    }

    // SafeDK-instrumented wrapper: skipped when the MoPub SDK is disabled
    public static void safedk_MoPub_setLocationAwareness(MoPub.LocationAwareness locationAwareness) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPub;->setLocationAwareness(Lcom/mopub/common/MoPub$LocationAwareness;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/common/MoPub;->setLocationAwareness(Lcom/mopub/common/MoPub$LocationAwareness;)V");
        MoPub.setLocationAwareness(locationAwareness);
        instance.stopMeasure("Lcom/mopub/common/MoPub;->setLocationAwareness(Lcom/mopub/common/MoPub$LocationAwareness;)V");
    }

    /**
     * Reads the DISABLED constant through the same log, enabled-check and timing steps as the call
     * wrappers. When the SDK is disabled it returns the object built by generateEmptyObject
     * instead.
     */
    public static MoPub.LocationAwareness safedk_getSField_MoPub$LocationAwareness_DISABLED() {
        Logger.d("MoPub|SafeDK: SField> Lcom/mopub/common/MoPub$LocationAwareness;->DISABLED:Lcom/mopub/common/MoPub$LocationAwareness;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (MoPub.LocationAwareness) DexBridge.generateEmptyObject("Lcom/mopub/common/MoPub$LocationAwareness;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/common/MoPub$LocationAwareness;->DISABLED:Lcom/mopub/common/MoPub$LocationAwareness;");
        MoPub.LocationAwareness locationAwareness = MoPub.LocationAwareness.DISABLED;
        instance.stopMeasure("Lcom/mopub/common/MoPub$LocationAwareness;->DISABLED:Lcom/mopub/common/MoPub$LocationAwareness;");
        return locationAwareness;
    }
}
