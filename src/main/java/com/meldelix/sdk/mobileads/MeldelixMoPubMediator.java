/*
 * Drives the MoPub SDK entirely through reflection, so the plugin runs whether or not the app
 * bundles it; when com.mopub.common.MoPub cannot be loaded, initialize does nothing. initialize
 * builds an SdkConfiguration through its Builder, adding the ad unit id, a log level and the AdMob
 * npa setting from MeldelixMediationSettingsManager, then calls MoPub.initializeSdk with a dynamic
 * proxy standing in for SdkInitializationListener. updateConsent maps PrivacyConsent onto MoPub's
 * PersonalInfoManager. It runs once when the proxy reports that initialization has finished, and
 * again on every local consent-changed broadcast.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A singleton class using reflection to mediate the MoPub SDK (included by the app using the plugin) on behalf of the plugin.
 * If the developer is not including the MoPub SDK then methods in this class are a no-op.
 */
class MeldelixMoPubMediator {

    private static final String LOG_TAG = MeldelixMoPubMediator.class.getSimpleName();
    /**
     * Ad unit id handed to the Builder when the caller passes null.
     */
    private static final String DEFAULT_INIT_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

    private static final MeldelixMoPubMediator INSTANCE = new MeldelixMoPubMediator();
    /**
     * Set in initialize before the proxy exists and read only when the callback fires, so a later
     * initialize call changes which delegate is notified.
     */
    private AdsDelegate mDelegate;
    /**
     * Keeps a strong reference from the singleton to the listener proxy that was passed to
     * initializeSdk.
     */
    private Object mSdkInitializationListenerProxy;

    static MeldelixMoPubMediator getInstance() {
        return INSTANCE;
    }

    /**
     * A true flag yields the debug level (20) and false yields the info level (30). The result is
     * passed to MoPubLog.LogLevel.valueOf(int).
     */
    private int getMopubLogLevel(boolean isDebugLogEnabled) {
        final int MOPUB_LOG_LEVEL_NONE = 70;
        final int MOPUB_LOG_LEVEL_INFO = 30;
        final int MOPUB_LOG_LEVEL_DEBUG = 20;
        return isDebugLogEnabled ? MOPUB_LOG_LEVEL_DEBUG : MOPUB_LOG_LEVEL_INFO;
    }

    void initialize(Context context, String mopubAdUnitID, AdsDelegate listener, boolean isDebugLogEnabled) {
        Class<?> mopubClazz = getMoPubClass();

        if (mopubClazz != null) {
            try {
                String initializationAdUnitID = DEFAULT_INIT_AD_UNIT_ID;

                if(mopubAdUnitID != null)
                {
                    initializationAdUnitID = mopubAdUnitID;
                }

                Class<?> sdkConfigBuilderClazz = Class.forName("com.mopub.common.SdkConfiguration$Builder");
                Constructor<?> sdkConfigBuilderConstructor = sdkConfigBuilderClazz.getConstructor(String.class);
                Object sdkConfigBuilderObj = sdkConfigBuilderConstructor.newInstance(initializationAdUnitID);

                Class<?> logLevelClass = Class.forName("com.mopub.common.logging.MoPubLog$LogLevel");
                // valueOf is static, so the receiver given to invoke is ignored.
                Method valueOfMethod = logLevelClass.getMethod("valueOf", int.class);
                Object logLevel = valueOfMethod.invoke(logLevelClass, getMopubLogLevel(isDebugLogEnabled));

                Method logLevelMethod = sdkConfigBuilderClazz.getMethod("withLogLevel", logLevelClass);
                logLevelMethod.invoke(sdkConfigBuilderObj, logLevel);

                // add adMob consent values to builder
                sdkConfigBuilderObj = MeldelixMediationSettingsManager.getInstance().addAdMobConsentToMoPubConfiguration(sdkConfigBuilderClazz, sdkConfigBuilderObj);

                // get SdkConfiguration object
                Method buildMethod = sdkConfigBuilderClazz.getMethod("build");
                // Built only after every with* call, including the consent map added just above,
                // has been applied to the builder.
                Object sdkConfigObj = buildMethod.invoke(sdkConfigBuilderObj);

                mDelegate = listener;
                Class<?> sdkInitializationListenerClazz = Class.forName("com.mopub.common.SdkInitializationListener");
                // A Proxy is needed because SdkInitializationListener can only be named at
                // runtime.
                mSdkInitializationListenerProxy = Proxy.newProxyInstance(sdkInitializationListenerClazz.getClassLoader(),
                        new Class[]{sdkInitializationListenerClazz},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // Only onInitializationFinished is acted on. Every other call
                                // through the proxy returns null.
                                if (method.getName().equals("onInitializationFinished")) {
                                    // Consent is pushed before the delegate is told, so MoPub
                                    // already holds the current PrivacyConsent state when the app
                                    // learns the SDK is ready.
                                    MeldelixMoPubMediator.this.updateConsent();
                                    if (mDelegate != null) {
                                        mDelegate.mediatorSdkInitializationFinished(
                                            "mopub", "Initialization has been finished!");
                                    }
                                    AdLog.i(LOG_TAG, "MoPub SDK initialized.");
                                }
                                return null;
                            }
                        });

                // The lookup uses the runtime class of the built configuration as the parameter
                // type. getMethod matches parameter types exactly.
                Method initializeSDKMethod = mopubClazz.getMethod("initializeSdk", Context.class, sdkConfigObj.getClass(), sdkInitializationListenerClazz);
                initializeSDKMethod.invoke(mopubClazz, context, sdkConfigObj, mSdkInitializationListenerProxy);
            } catch (ClassNotFoundException e) { // do nothing here...since we can't find class thru reflection
                // Returns before the receiver below is registered, so consent changes are not
                // tracked when any MoPub class is missing.
                return;

            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                // Other reflection failures are only logged. Execution then falls through, so the
                // consent receiver is still registered.
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Failed to create SdkConfiguration$Builder: " + e.getMessage());
                }
            }

            // create broadcast listener to listen to privacy consent changes
            BroadcastReceiver privacyConsentingChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    MeldelixMoPubMediator.this.updateConsent();
                }
            };

            // Same action as the receiver in MeldelixMediationSettingsManager. Each initialize
            // call registers one more receiver.
            IntentFilter filter = new IntentFilter("com.meldelix.ads.consent.changed");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(privacyConsentingChangedReceiver, filter);
        }
    }

    /**
     * Returns null instead of throwing when MoPub is absent. Callers branch on that null.
     */
    static Class getMoPubClass() {
        Class mopubClazz = null;

        try {
            mopubClazz = Class.forName("com.mopub.common.MoPub"); //this class exists only if the developer has included the MoPub SDK
        } catch (ClassNotFoundException exception) {
            //ignore
        }

        return mopubClazz;
    }

    private void updateConsent() {
        Class<?> mopubClazz = getMoPubClass();

        if (mopubClazz != null) {
            try {

                Method method = mopubClazz.getMethod("getPersonalInformationManager");

                Class<?> personalInfoManagerClazz = Class.forName("com.mopub.common.privacy.PersonalInfoManager");
                // getPersonalInformationManager is invoked as a static method, so the receiver
                // argument is ignored.
                Object object = method.invoke(mopubClazz);

                PrivacyConsent privacyConsent = PrivacyConsent.getInstance();
                // Only Status.Yes grants consent. Any other status revokes it.
                String methodName = (privacyConsent.getStatus() == PrivacyConsent.Status.Yes ? "grantConsent" : "revokeConsent");
                Method consentMethod = personalInfoManagerClazz.getMethod(methodName);

                consentMethod.invoke(object);
            } catch (NoSuchMethodException exception) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Failed to get method: " + exception.getMessage());
                }
            } catch (IllegalAccessException | InvocationTargetException exception) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Failed to executed method: " + exception.getMessage());
                }
            } catch (ClassNotFoundException exception) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Failed to get class: " + exception.getMessage());
                }
            }
        }
    }
}
