/*
 * Declares what an ad factory offers. It creates interstitial, prestitial, rewarded and banner ads
 * for an Activity or Context and an ad unit ID, and loads custom content through a delegate. It
 * holds global targeting parameters keyed by string, and gives access to incentivized credits and
 * their completion. It redeclares pause, resume and setAdsDelegate from AdService and adds
 * isPaused to query the paused state.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * AdFactory is a generic interface for the ad factories.
 */
public interface AdFactory extends AdService
{

    /**
     * This varargs overload takes several ad unit IDs. A call with exactly one String resolves to
     * the single-ID overload below.
     */
    public InterstitialAd createInterstitialAd(Activity activity, String... adUnitIds);

    public InterstitialAd createInterstitialAd(Activity activity, String adUnitId);

    public PrestitialAd createPrestitialAd(Activity activity, String adUnitId);

    public void loadCustomContent(Activity activity, CustomContentDelegate delegate, String contentId);

    public void startStandInAdLoad(Context appContext, AdsDelegate adsDelegate);

    public RewardedAd createRewardedAd(Context applicationContext, String adUnitId);

    public boolean isPaused();

    @Override
    public void pause();

    @Override
    public void resume();

    public void addGlobalContextParameter(String key, AdTargetingValue value);

    public void removeAllGlobalContextParameters();

    public void removeGlobalContextParameter(String key);

    public void setAdEngineUrlOverride(String url);

    @Override
    public void setAdsDelegate(AdsDelegate adDelegate);

    public BannerView createBannerView(Activity activity, String adUnitId);

    public IncentivizedCreditQueue getIncentivizedCreditQueue();

    public void completeActivity(Context appContext, IncentivizedCredit credit, CompleteActivityListener listener);

    public AdConfiguration getConfiguration();
}
