package com.meldelix.sdk.mobileads;

/**
 * A full-screen slot: precached, shown, and destroyed at the end.
 */
public interface InterstitialAd {
    void precache();

    void show();

    /**
     * @param precachedOnly Show only an ad that is loaded already.
     */
    void show(boolean precachedOnly);

    boolean isLoaded();

    void destroy();

    void setDelegate(InterstitialAdDelegate delegate);

    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void onResumeActivity();

    void onPauseActivity();

    String getRequestId();

    void setFacebookDelegate(FacebookDelegate facebookDelegate);

    String offerImageUrl();
}
