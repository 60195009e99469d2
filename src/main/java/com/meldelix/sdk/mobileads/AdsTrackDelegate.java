package com.meldelix.sdk.mobileads;

/**
 * Receives the SDK's tracking counts (see MeldelixAdsManager.setTrackCallback).
 */
public interface AdsTrackDelegate {
    void makeTrackCall(String counter, String kingdom, String phylum, String clazz, String family,
                       String genus, String value, String milestone);
}
