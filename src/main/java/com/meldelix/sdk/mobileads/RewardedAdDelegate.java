package com.meldelix.sdk.mobileads;

/**
 * The game's side of a rewarded slot; each call names the slot.
 */
public interface RewardedAdDelegate {
    void onLoadedAd(String slotName);

    void onFailedToLoadAd(String slotName);

    void onExpiredAd(String slotName);

    void onDisplayedAd(String slotName);

    void onFailedToDisplayAd(String slotName);

    void onClickedAd(String slotName);

    void onDismissedAd(String slotName, boolean creditGranted);

    void onFailedMemoryThreshold(String message, String slotName);
}
