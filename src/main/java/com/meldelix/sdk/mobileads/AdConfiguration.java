package com.meldelix.sdk.mobileads;

import java.util.List;

/**
 * The SDK's settings, kept current from the ad engine. Times are in seconds unless named
 * otherwise.
 */
public interface AdConfiguration extends AdService {
    void setRemoteService(AdRemoteService remoteService);

    void setReportService(AdReportService reportService);

    /**
     * Loads the settings from the ad engine now and again at their update interval.
     */
    void beginUpdatingConfig();

    /** The version of the loaded settings, 0 for the defaults. */
    long getConfigVersion();

    int getMaxBannerLineItems();

    int getMaxInterstitialLineItems();

    int getMaxCustomContentLineItems();

    int getDefaultBannerRotationInterval();

    int getProviderTimeout();

    /** Percent of interstitial shows that display an ad. */
    int getDefaultInterstitialAdFrequency();

    int getPrecacheTTL();

    int getDefaultInterstitialCloseDelaySeconds();

    int getDefaultInterstitialTimeoutSeconds();

    int getDefaultPrestitialLoadIntervalSeconds();

    boolean shouldRetryInterstitialLoad();

    boolean shouldRetryPrestitialLoad();

    boolean shouldRetryRewardedLoad();

    long getLoadTimeoutSeconds();

    long getLoadRetryDurationSeconds();

    float getLoadRetryBackoffExponent();

    /** How often the game is notified of a credit before it is dropped. */
    int getIncentivizedCreditRetryLimit();

    /** How often a credit's validation is tried. */
    int getIncentivizedCreditValidationRetryLimit();

    double getIncentivizedCreditValidationInitialDelayInSeconds();

    double getIncentivizedCreditValidationRetryDelayBase();

    int getIncentivizedCreditRetryInterval();

    double getSelectAdsRetryDelayInitial();

    double getSelectAdsRetryDelayMultiplier();

    int getSelectAdsRetryMax();

    /** Ids of the cross-promoted games installed on the device. */
    List<Long> getXPromoInstalledGames();

    boolean isSelectAdsCacheEnabled();

    long getSelectAdsCacheTTL();

    List<String> getSelectAdsCacheBlacklist();

    long getSelectAdsCacheConnectionTimeout();

    boolean shouldReportEvents();

    /** How often queued events are uploaded. */
    int getReportEventsInterval();

    long getEventRecordMax();

    /** The host of the ad engine's click redirector; clicks through it are not reported. */
    String getRedirectorHost();

    String getStandInPayload();

    String getStandInPayloadType();
}
