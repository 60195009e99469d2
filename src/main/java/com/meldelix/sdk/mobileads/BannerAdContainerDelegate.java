package com.meldelix.sdk.mobileads;

/**
 * Hears the banner container become visible or hidden, and clicks made on the container itself.
 */
public interface BannerAdContainerDelegate {
    void onAdContainerVisible(AdContainer adContainer);

    void onAdContainerHidden(AdContainer adContainer);

    void doExplicitClick();
}
