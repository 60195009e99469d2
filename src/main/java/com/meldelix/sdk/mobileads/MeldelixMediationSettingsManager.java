package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * Provides mediation related settings for a given ad network
 * @hide
 */
class MeldelixMediationSettingsManager {

    /**
     * Turns a consent change into the AdMob adapter's "npa" option, and adds that option to the
     * MoPub SDK configuration when it is built.
     */
    private static final String LOG_TAG = MeldelixMediationSettingsManager.class.getSimpleName();
    private static final String NON_PERSONALIZED_AD_OPTION = "npa";
    private static final String NON_PERSONALIZED_AD_OPTION_ENABLE = "1";
    private static final String NON_PERSONALIZED_AD_OPTION_DISABLE = "0";
    private static final String ADMOB_CONFIGURATION_CLASS_NAME = "com.mopub.mobileads.GooglePlayServicesAdapterConfiguration";
    private static final String ADMOB_CONFIGURATION_METHOD_NAME = "setNpaBundle";
    private static final String MOPUB_SDK_MEDIATION_CONFIG_METHOD_NAME = "withMediatedNetworkConfiguration";

    private static final MeldelixMediationSettingsManager INSTANCE = new MeldelixMediationSettingsManager();

    static MeldelixMediationSettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a broadcast receiver to listen for changes in user's privacy consenting status
     * @param applicationContext context used to obtain the LocalBroadcastManager
     */
    void initialize(Context applicationContext) {
        // The NPA value is read again on each broadcast, so the adapter always gets the consent
        // status current at that moment.
        BroadcastReceiver privacyConsentingChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                MeldelixMediationSettingsManager.getInstance().updateAdMobConfigNpaValue(adMobNpaValueFromPrivacyConsent());
            }
        };

        IntentFilter filter = new IntentFilter("com.meldelix.ads.consent.changed");
        // Registered with the application context, so the receiver is not tied to the lifetime of
        // the context passed in.
        LocalBroadcastManager.getInstance(applicationContext.getApplicationContext()).registerReceiver(privacyConsentingChangedReceiver, filter);
    }

    /**
     * Get AdMob configuration and add users privacy consenting info to configuration build object.
     * @param configBuilderClazz SdkConfiguration.Builder class
     * @param configBuilderObj SdkConfiguration.Builder class instance
     * @return SdkConfiguration.Builder instance
     * @throws NoSuchMethodException Thrown if specific method doesn't exist in SdkConfig.Builder for the mopub sdk version you are using.
     * @throws IllegalAccessException Throw if the object sdkConfigBuilderObj.withMediatedNetworkConfiguration method is unable to invoke.
     * @throws InvocationTargetException Throw if the actual called method threw exception other than above excpetions
     */
    Object addAdMobConsentToMoPubConfiguration(Class<?> configBuilderClazz, Object configBuilderObj)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod finds only public methods, and the parameter types must be exactly String and
        // Map.
        Method mediatedNetworkConfigurationMethod  =
                configBuilderClazz.getMethod(MOPUB_SDK_MEDIATION_CONFIG_METHOD_NAME, String.class, Map.class);

        //add google play service Mediation Require Personalized Ads option
        Map<String, String> adMobControlUserConsentOptions = Collections.singletonMap(NON_PERSONALIZED_AD_OPTION, adMobNpaValueFromPrivacyConsent());

        // The builder returned by withMediatedNetworkConfiguration is handed back, and the caller
        // must build from it.
        return mediatedNetworkConfigurationMethod.invoke(configBuilderObj,
                ADMOB_CONFIGURATION_CLASS_NAME,
                adMobControlUserConsentOptions);
    }

    /**
     * Util method to get users privacy consenting status and determines if ads should be personalized.
     * @return "0" if ads should be personalized; "1" otherwise
     */
    private String adMobNpaValueFromPrivacyConsent() {
        // Only an explicit No turns on non-personalized ads. Yes and any other status give "0".
        return (PrivacyConsent.getInstance().getStatus() == PrivacyConsent.Status.No) ?
                NON_PERSONALIZED_AD_OPTION_ENABLE : NON_PERSONALIZED_AD_OPTION_DISABLE;
    }

    /**
     * Update the AdMob adapter configuration with a new NPA value by invoking
     * GooglePlayServicesAdapterConfiguration.setNpaBundle through reflection.
     * @param npaValue "1" to disable personalized ads, "0" otherwise
     */
    void updateAdMobConfigNpaValue(String npaValue) {
        try {
            Class<?> configurationClazz = Class.forName(ADMOB_CONFIGURATION_CLASS_NAME);
            // getDeclaredMethod searches only the adapter class itself, not its superclasses.
            // setAccessible lets a non-public method be called.
            Method setNpaBundleMethod = configurationClazz.getDeclaredMethod(ADMOB_CONFIGURATION_METHOD_NAME, String.class);
            setNpaBundleMethod.setAccessible(true);
            // The target is null, so setNpaBundle must be a static method.
            setNpaBundleMethod.invoke(null, npaValue);
        } catch (ClassNotFoundException e) { // do nothing since class is not present

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update AdMob NPA value: " + e.getMessage());
            }
        }
    }
}
