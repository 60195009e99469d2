/*
 * One object implements both MoPub listener interfaces, so a single instance can serve the banner
 * view and every interstitial. Failures are logged at error level with MoPub's error code; every
 * other event is logged at debug level under one shared tag.
 */
package com.meldelix.ds.ads.mopub;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * MoPubAdManager's listener of its banner and interstitials: it logs each event; nothing goes on
 * to the game.
 */
public class MoPubAdListener implements MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener {
    /**
     * The shared tag lets one logcat filter show banner and interstitial events together.
     */
    private static final String LOG_TAG = "DS-ADS";

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Log.d(LOG_TAG, "banner loaded");
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The error code's string form is appended, so the log shows why the banner load failed.
        Log.e(LOG_TAG, "banner failed: " + errorCode);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        Log.d(LOG_TAG, "banner clicked");
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        Log.d(LOG_TAG, "banner expanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        Log.d(LOG_TAG, "banner collapsed");
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.d(LOG_TAG, "interstitial loaded");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Interstitial failures use the same error-level format as banner failures, so both can be
        // found by level.
        Log.e(LOG_TAG, "interstitial failed: " + errorCode);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d(LOG_TAG, "interstitial shown");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d(LOG_TAG, "interstitial clicked");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d(LOG_TAG, "interstitial dismissed");
    }
}
