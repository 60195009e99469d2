package com.meldelix.sdk.mobileads;

/**
 * The kind of adapter a creative adapter factory is asked for.
 */
public enum CreativeAdapterType {
    CreativeBannerAdapter, CreativeInterstitialAdapter, CreativeRewardedAdapter
}
