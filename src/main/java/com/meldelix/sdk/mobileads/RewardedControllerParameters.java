/*
 * Rewarded controllers take the interstitial controller parameters without additions.
 */
package com.meldelix.sdk.mobileads;

class RewardedControllerParameters extends InterstitialControllerParameters {
}
