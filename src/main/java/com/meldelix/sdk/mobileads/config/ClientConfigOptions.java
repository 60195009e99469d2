/*
 * Holds client-side feature switches and a consent ad unit id as plain mutable fields, each read
 * through an is or get method and changed through a setter. Defaults come from the field
 * initializers: banner hidden loading, adaptive rotation and continuous loading start enabled,
 * every other switch starts disabled, and the consent ad unit id starts null. No setter checks its
 * argument or depends on another, so options can be set in any order before the object is handed
 * on.
 */
package com.meldelix.sdk.mobileads.config;

/**
 * Client configuration options
 */
public class ClientConfigOptions {
    private boolean developmentModeEnabled = false;
    private boolean standInAdLoadEnabled = false;
    private boolean adaptiveRotateEnabled = true;
    private boolean continueLoadingEnabled = true;
    private boolean mopubTracingEnabled = false;
    private boolean isMoatEnabled = false;
    private boolean isAmazonPrebidEnabled = false;
    private boolean bannerHiddenLoadEnabled = true;
    private boolean moPubDebugLogEnabled = false;
    /**
     * Stays null until setMoPubAdUnitIdForConsent is called, so getMoPubAdUnitIdForConsent can
     * return null.
     */
    private String moPubAdUnitIdForConsent;

    /**
     * Development mode starts disabled through its field initializer, and this setter is the only
     * place in the class that changes it.
     */
    public void setDevelopmentModeEnabled(boolean developmentModeEnabled) {
        this.developmentModeEnabled = developmentModeEnabled;
    }

    /**
     * Enable loading banners while hidden. Enabled by default.
     */
    public void setBannerHiddenLoadEnabled(boolean value) {
        this.bannerHiddenLoadEnabled = value;
    }

    /**
     * Enable stand-in ad loading. Disabled by default.
     */
    public void setStandInAdLoadEnabled(boolean value) {
        this.standInAdLoadEnabled = value;
    }

    /**
     * Enable adaptive rotation of available ads. Enabled by default.
     */
    public void setAdaptiveRotateEnabled(boolean value) {
        this.adaptiveRotateEnabled = value;
    }

    /**
     * Enable continuous load mode. Enabled by default.
     */
    public void setContinueLoadingEnabled(boolean value) {
        this.continueLoadingEnabled = value;
    }

    /**
     * Enable MoPub tracing. Disabled by default.
     */
    public void setMopubTracingEnabled(boolean value) {
        this.mopubTracingEnabled = value;
    }

    /**
     * Enable MoPub debug logging. Disabled by default.
     */
    public void setMoPubDebugLogEnabled(boolean value) {
        this.moPubDebugLogEnabled = value;
    }

    public boolean isDevelopmentModeEnabled() {
        return this.developmentModeEnabled;
    }

    public boolean isAdaptiveRotateEnabled() {
        return this.adaptiveRotateEnabled;
    }

    public boolean isContinueLoadingEnabled() {
        return this.continueLoadingEnabled;
    }

    public boolean isMopubTracingEnabled() {
        return this.mopubTracingEnabled;
    }

    /**
     * Starts disabled and changes only through setMoatEnabled.
     */
    public boolean isMoatEnabled() {
        return this.isMoatEnabled;
    }

    public boolean isStandInAdLoadEnabled() {
        return this.standInAdLoadEnabled;
    }

    public void setMoatEnabled(boolean enabled) {
        this.isMoatEnabled = enabled;
    }

    /**
     * Starts disabled and changes only through setAmazonPrebidEnabled.
     */
    public boolean isAmazonPrebidEnabled() {
        return this.isAmazonPrebidEnabled;
    }

    public void setAmazonPrebidEnabled(boolean enabled) {
        this.isAmazonPrebidEnabled = enabled;
    }

    public boolean isBannerHiddenLoadEnabled() {
        return this.bannerHiddenLoadEnabled;
    }

    public String getMoPubAdUnitIdForConsent() {
        return moPubAdUnitIdForConsent;
    }

    /**
     * Stores the value as given, including null or an empty string, with no validation.
     */
    public void setMoPubAdUnitIdForConsent(final String moPubAdUnitIdForConsent) {
        this.moPubAdUnitIdForConsent = moPubAdUnitIdForConsent;
    }

    public boolean isMoPubDebugLogEnabled() {
        return moPubDebugLogEnabled;
    }
}
