package com.meldelix.sdk.mobileads;

/**
 * A full-screen slot shown at most once per load interval.
 */
public interface PrestitialAd {
    void precache();

    void showIfAvailable();

    boolean isLoaded();

    void destroy();

    void setDelegate(PrestitialAdDelegate delegate);
}
