package com.meldelix.sdk.mobileads;

/**
 * A banner slot: shown and hidden with its view, targeted, and destroyed at the end.
 */
public interface BannerAd {
    void destroy();

    void precache();

    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void setDelegate(BannerAdDelegate delegate);

    void onViewHidden();

    void onViewShown();

    void disableWebViewInteraction();

    void setFacebookDelegate(FacebookDelegate facebookDelegate);
}
