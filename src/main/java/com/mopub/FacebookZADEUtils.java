package com.mopub;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.ads.internal.settings.AdInternalSettings;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Used with the Facebook SDK to set test mode.
 */
public class FacebookZADEUtils {
    /**
     * Stays null unless the static block runs with com.mopub enabled, so the AdLog calls below may
     * get a null tag.
     */
    private static String LOG_TAG = null;
    private static final String ZADE_DEMO_TEST_MODE = "zade_demo_test_mode";

    // Static state is only initialized when the MoPub SDK is enabled
    static {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/FacebookZADEUtils;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mopub", "Lcom/mopub/FacebookZADEUtils;-><clinit>()V");
            initLogTag();
            instance.stopMeasure("Lcom/mopub/FacebookZADEUtils;-><clinit>()V");
        }
    }

    static void initLogTag() {
        LOG_TAG = FacebookZADEUtils.class.getSimpleName();
    }

    /**
     * Sets Facebook ads test mode flag if its enabled in the default shared preferences.
     *
     * @param context  Context object.
     */
    public static void toggleTestMode(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing key reads as false, so every call sets test mode one way or the other and
        // never leaves it at its prior value.
        if (prefs.getBoolean(ZADE_DEMO_TEST_MODE, false)) {
            setFacebookTestMode(true);
            AdLog.d(LOG_TAG, "Facebook Test Mode is enabled.");
        } else {
            setFacebookTestMode(false);
            AdLog.d(LOG_TAG, "Facebook Test Mode is disabled.");
        }
    }

    // Intentionally empty
    public static void exceptionIfInDebugAndMoPubLocationNotDisabled() {}

    // Forwards to the Facebook SDK only when it is enabled, measuring the call
    public static void setFacebookTestMode(boolean enabled) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Call> Lcom/facebook/ads/internal/settings/AdInternalSettings;->setTestMode(Z)V");
        // When com.facebook.ads is disabled, the setting is dropped, yet toggleTestMode still logs
        // it as enabled or disabled.
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        // startMeasure and stopMeasure bracket only the forwarded call.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/internal/settings/AdInternalSettings;->setTestMode(Z)V");
        AdInternalSettings.setTestMode(enabled);
        instance.stopMeasure("Lcom/facebook/ads/internal/settings/AdInternalSettings;->setTestMode(Z)V");
    }
}
