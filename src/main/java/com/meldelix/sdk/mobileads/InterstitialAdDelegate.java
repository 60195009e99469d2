package com.meldelix.sdk.mobileads;

/**
 * The game's side of an interstitial slot; each call names the slot.
 */
public interface InterstitialAdDelegate {
    void onLoadedAd(String slotName);

    void onFailedToLoadAd(String slotName);

    void onDisplayedAd(String slotName);

    void onSkippedAd(String slotName);

    void onClickedAd(String slotName);

    void onFailedToDisplayAd(String slotName, boolean continueLoading);

    void onDismissedAd(String slotName, boolean creditGranted);

    void onFailedMemoryThreshold(String message, String slotName);

    float getVolumeForAd(String slotName);
}
