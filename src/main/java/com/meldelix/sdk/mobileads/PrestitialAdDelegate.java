package com.meldelix.sdk.mobileads;

/**
 * The game's side of a prestitial slot; each call names the slot.
 */
public interface PrestitialAdDelegate {
    void onLoadedAd(String slotName);

    void onFailedToLoadAd(String slotName);

    void onDisplayedAd(String slotName);

    void onSkippedAd(String slotName);

    /** A load refused because the slot's load interval has not passed yet. */
    void onSkippedAdLoad(String slotName);

    void onClickedAd(String slotName);

    void onFailedToDisplayAd(String slotName);

    void onDismissedAd(String slotName, boolean creditGranted);

    void onFailedMemoryThreshold(String message, String slotName);

    float getVolumeForAd(String slotName);
}
