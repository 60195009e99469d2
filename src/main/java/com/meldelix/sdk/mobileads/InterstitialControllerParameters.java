/*
 * Interstitial controllers' parameters, the shared full-screen set unchanged.
 */
package com.meldelix.sdk.mobileads;

class InterstitialControllerParameters extends BaseInterstitialControllerParameters {
}
