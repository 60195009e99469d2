/*
 * Contract for a rewarded ad: availability, precaching, showing in an activity, delegate, reward
 * details, and callbacks for surface, click and prompt events.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

public interface RewardedAd {
    boolean isAvailable();
    void didNotOfferAd();
    void show(Activity activity);
    void destroy();
    void setDelegate(RewardedAdDelegate delegate);
    void didSurface();
    void didSurfaceClick();
    void didPrompt();
    void didPromptAccept();
    void precache();
    IncentivizedReward reward();
    String offerImageUrl();
}
