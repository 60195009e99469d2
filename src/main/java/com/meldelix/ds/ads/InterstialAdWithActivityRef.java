package com.meldelix.ds.ads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.InterstitialAd;

/**
 * A zone's interstitial with the activity it was created on, which must still be alive to show it.
 */
class InterstialAdWithActivityRef {
	InterstitialAd interstitialAd;
	Activity activity;
}
