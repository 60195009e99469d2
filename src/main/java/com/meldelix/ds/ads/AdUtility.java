/*
 * Picks the ad zone identifiers for banner, interstitial and prestitial ads from string resources,
 * using the Cocos2d-x activity context. Each getter fetches that context through a SafeDK wrapper,
 * returns null when the context is null, and chooses the tablet or phone resource by isTablet().
 * Because isTablet() returns false, only the phone resources are ever read. The wrapper times the
 * context lookup and, when the SDK is off, returns what DexBridge.generateEmptyObject supplies
 * instead of the real context.
 */
package com.meldelix.ds.ads;

import android.content.Context;
import android.util.Log;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdUtility {
    public static final String TAG = "DS-ADS";


    // Tablet detection is disabled; always reports a phone.
    public static boolean isTablet() {
	    return false;
    }

    // Returns the adzone for current activity.
    public static String getBannerZone() {
        // Stays null and is returned as-is when no context is available, so callers must handle a
        // null zone.
        String adZoneId = null;

        Context appContext = AdUtility.getApplicationContext();
        if (appContext == null) {
            Log.e(TAG, "Application context null!!!");
            return adZoneId;
        }

        // With isTablet() fixed to false, this branch never runs and mopub_banner_phone is the
        // value returned.
        if (AdUtility.isTablet()) {
            adZoneId = appContext.getString(R.string.mopub_banner_tab);
        }
        else {
            adZoneId = appContext.getString(R.string.mopub_banner_phone);
        }

        return adZoneId;
    }

    /**
     * Same pattern as getBannerZone(): returns null without a context, otherwise the phone or
     * tablet interstitial resource.
     */
    public static String getInterstitialZone() {
        String adZoneId = null;

        Context appContext = AdUtility.getApplicationContext();
        if (appContext == null) {
            Log.e(TAG, "Application context null!!!");
            return adZoneId;
        }

        if (AdUtility.isTablet()) {
            adZoneId = appContext.getString(R.string.mopub_interstitial_tab);
        }
        else {
            adZoneId = appContext.getString(R.string.mopub_interstitial_phone);
        }

        return adZoneId;
    }

    /**
     * Same pattern again for the prestitial resources, with the same null result when the context
     * is missing.
     */
    public static String getPrestitialZone() {
        String adZoneId = null;

        Context appContext = AdUtility.getApplicationContext();
        if (appContext == null) {
            Log.e(TAG, "Application context null!!!");
            return adZoneId;
        }

        if (AdUtility.isTablet()) {
            adZoneId = appContext.getString(R.string.mopub_prestitial_tab);
        }
        else {
            adZoneId = appContext.getString(R.string.mopub_prestitial_phone);
        }

        return adZoneId;
    }


    // Get the app context.
    public static Context getApplicationContext() {
        return safedk_Cocos2dxActivity_getContext();
    }

    /**
     * Logs the call, then returns a DexBridge empty object if the "org.coco2dx" SDK key is
     * disabled; otherwise it times the real Cocos2dxActivity.getContext() call.
     */
    public static Context safedk_Cocos2dxActivity_getContext() {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->getContext()Landroid/content/Context;");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return (Context) DexBridge.generateEmptyObject("Landroid/content/Context;");
        }
        // startMeasure runs just before and stopMeasure just after getContext(), so the recorded
        // time covers only that call.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx",
                "Lorg/cocos2dx/lib/Cocos2dxActivity;->getContext()Landroid/content/Context;");
        Context context = Cocos2dxActivity.getContext();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->getContext()Landroid/content/Context;");
        return context;
    }

}
