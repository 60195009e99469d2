package com.meldelix.sdk.mobileads;

import java.util.Map;

/**
 * Factory class used to instantiate creative adapter implementations.
 *
 */
public class CreativeAdapterFactory {
    /**
     * These are the keys of the factoryParams map passed to instantiate. Each key's value equals
     * its constant name.
     */
    public static final String CreativeAdapterFactoryAd = "CreativeAdapterFactoryAd";
    public static final String CreativeAdapterFactoryDelegate = "CreativeAdapterFactoryDelegate";
    public static final String CreativeAdapterFactoryAdServiceMap = "CreativeAdapterFactoryAdServiceMap";
    public static final String CreativeAdapterFactoryAppID = "CreativeAdapterFactoryAppID";
    public static final String CreativeAdapterFactoryReportService = "CreativeAdapterFactoryReportService";
    public static final String CreativeAdapterFactoryClientConfigOptions = "CreativeAdapterFactoryClientConfigOptions";
    public static final String CreativeAdapterFactoryFacebookDelegate = "CreativeAdapterFactoryFacebookDelegate";
    public static final String CreativeAdapterFactoryAdImpressionDetails = "CreativeAdapterFactoryAdImpressionDetails";
    public static final String CreativeAdapterFactoryAdConfiguration = "CreativeAdapterFactoryAdConfiguration";
    /**
     * Because the class is named by a string, nothing in this file depends on it at compile time.
     */
    public static final String MoPubCreativeAdapterFactoryClass = "com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory";

    /**
     * Instantiates and returns the appropriate creative adapter for the given creative package
     * factoryParams
     * @param creativeAdapterType the builtin creative adapter type to instantiate.
     * @param factoryParams an map containing required parameters for the creative adapter
     *
     * @return The creative adapter instance, or null if no adapter could be provided.
     */
    public static CreativeAdapter instantiate(CreativeAdapterType creativeAdapterType, Map<String, Object> factoryParams) {
        return null;
    }

}
