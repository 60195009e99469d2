package com.meldelix.sdk.mobileads;

/**
 * The game's side of a banner slot; each call names the slot.
 */
public interface BannerAdDelegate {
    void onLoadedAd(String slotName);

    void onDisplayedAd(String slotName);

    void onClickedAd(String slotName);

    void onFailedAd(String slotName);

    void onFailedMemoryThreshold(String message, String slotName);

    float getVolumeForExpandedBannerAd(String slotName);
}
