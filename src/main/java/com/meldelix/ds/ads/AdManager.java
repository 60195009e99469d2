/*
 * Every method has an empty body, so showing, preloading or hiding any ad does nothing, and
 * IsShowingAd() always reports false.
 */
package com.meldelix.ds.ads;

public class AdManager {
    public static void showBannerAd()
    {
    }

    public static void showInterstitialAd()
    {
    }

    public static void showPrestitialAd()
    {
    }

    public static void preloadInterstitialAd()
    {
    }

    public static void preloadPrestitialAd()
    {
    }

    public static void hideBannerAd()
    {
    }

    public static boolean IsShowingAd()
    {
        return false;
    }
}
