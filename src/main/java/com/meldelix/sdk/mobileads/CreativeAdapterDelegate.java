package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * The slot controller's side of a creative adapter.
 */
public interface CreativeAdapterDelegate {
    void onCreatedView(View view, CreativeAdapter creativeAdapter);

    void onLoadedAd(CreativeAdapter creativeAdapter);

    void onFailedToLoadAd(CreativeAdapter creativeAdapter, String message);

    void onDisplayedDirectAd(CreativeAdapter creativeAdapter);

    void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter);

    void onDirectAdClosed(CreativeAdapter creativeAdapter);

    void onClickedAd(CreativeAdapter creativeAdapter);

    void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter);

    /** The user earned the ad's reward. */
    void onIncentivizedAdCredit();

    /** @return True when the browser was opened for the url. */
    boolean openURL(String url);

    float getVolumeForAd();

    boolean isCloseAllowed();

    void setCloseAllowed();

    void restartCloseDelay();

    void pauseCloseDelayTimer();

    void resumeCloseDelayTimer();

    void handleSerialW2EProceed();

    void onAdResized();

    void onAdCollapsed();
}
