package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionConstructor;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MeldelixAdsManager is a top level management utility to assist with generating ads and warehouse
 * user specific settings around the ad generation.
 *
 * ==================
 * INITIALIZATION
 * ==================
 *
 * The MeldelixAdsManager can ONLY be started once per application. Any subsequent start calls will be
 * ignored. Based on that behavior, it is recommended to start the MeldelixAdsManager in the highest degree context
 * (preferably the Application.onCreate) so that any start calls from other activities are ignored.
 *
 * The start call requires 4 parameters
 *
 *  context                     // context
 *  authorizationProvider       // Ads specific authorization provider implementation
 *  appId                       // Zade generated app id SPA-UNIQUE value uuid
 *  clientId                    // 1:1 Zade key generated against the ANID
 *
 * ==================
 * USING AD SERVICES
 * ==================
 *
 * The MeldelixAdsManager currently has 3 types of ads that can be generated.
 *
 * - Banner Ads
 * - Interstitial Ads
 * - Incentivized Ads
 */
public final class MeldelixAdsManager {

    /**
     * These service classes are named by string and created by reflection in createAdService.
     * Renaming or moving them is not caught at compile time.
     */
    private static final String MOPUB_AD_SERVICE_KEY = "mopub";
    private static final String MOPUB_AD_SERVICE_CLASS_NAME = "com.meldelix.sdk.mobileads.mopubintegration.MopubService";
    private static final String MOAT_AD_SERVICE_KEY = "moat";
    private static final String MOAT_AD_SERVICE_CLASS_NAME = "com.meldelix.sdk.mobileads.moatintegration.MoatAdLifeCycleService";

    private static final String LOG_TAG = MeldelixAdsManager.class.getSimpleName();

    // There is only one MeldelixAdsManager per application, so we maintain it via static reference.
    static final MeldelixAdsManager INSTANCE = new MeldelixAdsManager();

    /**
     * This is null before start and after stop. Public methods call assertStarted before
     * dereferencing it.
     */
    private AdFactory mFactory;

    // Thread Safety indicators
    private AtomicBoolean mStarted = new AtomicBoolean(false);

    /**
     * createDefaultAdFactory reads this, so it must be set before start to reach the first
     * factory. After start, setAdEngineUrlOverride also pushes it into the live factory.
     */
    private String mAdEngineUrlOverride = ""; // NOTE: This parameter is NOT thread safe.

    // This should always be defaulted to false!
    public static boolean isAmazonPrebidEnabled = false;
    /**
     * This map is keyed by MoPub ad unit. It is null until setupAmazonPrebidData succeeds.
     */
    private static HashMap<String, AmazonPrebidConfigData> amazonPrebidData = null;

    private static boolean memoryThresholdEnabled = false;
    private static long memoryThreshold = 0;

    public static boolean memoryFeatureEnabled = false;

    public static boolean mopubBannerCancelBehavior = false;

    public static boolean mopubTrackingEnabled = false;

    // Single track callback that consumers can hook into if they wish
    static AdsTrackDelegate mTrackCallback = null;

    /**
     * The instance start sets this, and setupAmazonPrebidData reads it. It is null before start.
     */
    public ClientConfigOptions mOptions;

    /**
     * This constructor is only used for static initialization. It is private, as we
     * explicitly do not want multiple instances of the MeldelixAdsManager active in a given system.
     *
     */
    private MeldelixAdsManager() {
        // created privately - will only be accessed via instance
    }

    /**
     * Starts the Ad Services within the spotlight SDK, this only needs to be invoked once per app
     * at the onCreate. It is recommended to place start with the Application context so that no
     * Activity start can conflict and spawn multiple MeldelixAdsManager instances.
     *
     * @param context           Can be either the Application or Activity
     * @param authorizationProvider  Authorization provider for service connectivity.
     * @param appId             Providing a default application id
     * @param clientId          Providing a default client id
     */
    @Deprecated
    public static void start(final Context context, final AnonymousAuthorizationProvider authorizationProvider, final String appId, final int clientId) {

        // Passing a null delegate resolves to the five-argument overload, which then starts with
        // development mode off.
        MeldelixAdsManager.start(context, authorizationProvider, appId, clientId,null);
    }
    /**
     * Pauses the ad services through the ad factory.
     */
    public static void pause() {
        // assertStarted throws IllegalStateException before start or after stop, instead of
        // letting a null factory raise NullPointerException.
        INSTANCE.assertStarted();
        INSTANCE.mFactory.pause();

        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Meldelix Ads Manager is paused.");
        }
    }

    /**
     * Resumes the ad services through the ad factory.
     */
    public static void resume() {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.resume();

        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Meldelix Ads Manager has resumed.");
        }
    }

    /**
     * Used to determine the current pause state - can be useful to determine when / how services should
     * be shutdown from a connectivity level.
     *
     * @return          Boolean value indicating if its paused or not
     */
    public static boolean isPaused() {
        INSTANCE.assertStarted();
        return INSTANCE.mFactory.isPaused();
    }

    /**
     * General invocation for determining if a stand in ad is necessary for a given activity hook. This
     * general algorithm of "ads" has been provided so that the application has an opportunity to determine
     * if a failed ad generation needs to be handled by the application in some standard form.
     *
     * @param context               Andoid context
     * @param adsDelegate           Ads delegate for notifications
     */
    public static void startStandInAdLoad(final Context context, final AdsDelegate adsDelegate) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.startStandInAdLoad(context, adsDelegate);
    }

    /**
     * Simple interface for returning the current human version of the ad services running
     *
     * @return      Version string
     */
    public static String version() {
        return "7.6.2";
    }

    /**
     * Was the start called?
     *
     * @return      Boolean indication
     */
    public static boolean wasStarted() {
        // This may be called at any time. It only reports the flag and never throws.
        return INSTANCE.mStarted.get();
    }

    /**
     * Starts the Ad Services within the spotlight SDK, this only needs to be invoked once per app
     * at the onCreate. It is recommended to place start with the Application context so that no
     * Activity start can conflict and spawn multiple MeldelixAdsManager instances.
     *
     * @param context               Can be either the Application or Activity
     * @param authorizationProvider Authorization provider for service connectivity.
     * @param appId                 Providing a default application id
     * @param clientId              Providing a default client id
     * @param adsDelegate           Meldelix Ads Delegate
     * @param developmentMode       Boolean specifying whether development mode is enabled.
     */
    @Deprecated
    public static void start(final Context context,
                             final AnonymousAuthorizationProvider authorizationProvider,
                             final String appId,
                             final int clientId,
                             final AdsDelegate adsDelegate,
                             final boolean developmentMode) {
        // Development mode is the only option set here. All other options keep their
        // ClientConfigOptions defaults.
        ClientConfigOptions options=new ClientConfigOptions();
        options.setDevelopmentModeEnabled(developmentMode);
        MeldelixAdsManager.start(context,authorizationProvider,appId,clientId, adsDelegate,options);
    }

    /**
     * @deprecated
     * Starts the Ad Services within the spotlight SDK, this only needs to be invoked once per app
     * at the onCreate. It is recommended to place start with the Application context so that no
     * Activity start can conflict and spawn multiple MeldelixAdsManager instances.
     *
     * @param context               Can be either the Application or Activity
     * @param authorizationProvider Authorization provider for service connectivity.
     * @param appId                 Providing a default application id
     * @param clientId              Providing a default client id
     * @param adsDelegate           Meldelix Ads Delegate
     */
    @Deprecated
    public static void start(final Context context, final AnonymousAuthorizationProvider authorizationProvider, final String appId, final int clientId, final AdsDelegate adsDelegate) {
        MeldelixAdsManager.start(context, authorizationProvider, appId, clientId, adsDelegate, false);
    }

    /**
     * Inside this method the parameter named ClientConfigOptions shadows the class of the same
     * name, so the bare name refers to the argument. The method is synchronized on the class and
     * checks mStarted, so concurrent calls run one at a time. Every call after the first returns
     * without doing anything and without notifying its delegate.
     */
    public static synchronized void start(final Context context,
                                      final AnonymousAuthorizationProvider authorizationProvider,
                                      final String appId,
                                      final int clientId,
                                      final AdsDelegate adsDelegate,
                                      final ClientConfigOptions ClientConfigOptions) {

        // Do NOT continue if the context has not been specified.
        if (context == null) {
            // The context is checked even when the manager has already started, so a null context
            // always throws.
            throw new NullPointerException("context == null");
        }

        // ThreadChecker's main thread is set from the main looper, so it does not matter which
        // thread calls start.
        if (!INSTANCE.mStarted.get()) {
            // Configure the main ads thread.
            ThreadChecker.MAIN_THREAD = Looper.getMainLooper().getThread();

            // Now we can create a default ad factory with the said specs - this will be passed to the start method
            // which can be used directly
            AdFactory factory = MeldelixAdsManager.createDefaultAdFactory(appId, clientId, authorizationProvider, ClientConfigOptions);
            // The factory has to be built before the instance start, because
            // createDefaultAdFactory throws IllegalStateException once mStarted is true.
            INSTANCE.start(context, factory, adsDelegate, ClientConfigOptions);
            if (adsDelegate != null) {
                // The delegate hears about success only on the first start, after the instance
                // start has returned without throwing.
                adsDelegate.sessionStartSuccessful("zade", "Session start was successful!");
            }
        }
    }

    /**
     * Sets the delegate for ad responses - this overrides the existing context from the start so please ensure that
     * it is used appropriately with respect to the standard pathway / expectation. Only use this case if absolutely
     * really truly necessary.
     *
     * @param adsDelegate           Custom ads delegate to be used against the default factory.
     */
    public static void setAdsDelegate(final AdsDelegate adsDelegate) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.setAdsDelegate(adsDelegate);
    }

    /**
     * The memory threshold setters and getters do not require start. Values set before start are
     * in effect when start logs the threshold state.
     */
    public static void setMemoryThresholdEnabled(boolean enableThresholdChecks) {
        memoryThresholdEnabled = enableThresholdChecks;
    }

    public static void setMemoryThreshold(long thresholdValue) {
        memoryThreshold = thresholdValue;
    }

    public static boolean isMemoryThresholdEnabled() {
        return memoryThresholdEnabled;
    }

    public static long getMemoryThreshold() {
        return memoryThreshold;
    }

    /**
     * Request for a banner view which can be shown with the slot against real-time async loading events. The banner
     * layout size will be dependent on the size configured for the slot within the ad engine. It is expected that
     * the default creation scenario will only be true for non smart-banner generations.
     *
     * @param activityContext       Activity context for loading.
     * @param slotName              Slot name for the banner.
     * @return                      Created AdView for use
     */
    public static BannerView createBannerView(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();

        // The log line comes before the null checks, so a null activity or slot still shows up in
        // the log.
        AdLog.d(LOG_TAG, "createBannerView called with activityContext: " + activityContext + " and slotName: " + slotName);

        // Do NOT continue if the context/slotName has not been specified.
        if (activityContext == null) {
            throw new NullPointerException("activityContext == null");
        }

        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        final BannerView view = INSTANCE.mFactory.createBannerView(activityContext, slotName);
        return view;
    }

    /**
     * Request for a prestitial ad within a queue for use later - we are NOT explicitly setting the ad to loading at this point
     * and instead stating that the custom handler will handle a response accordingly.
     *
     * @param activityContext           Activity context for loading.
     * @param slotName                  Slot name for the prestitial;
     * @return                          Prestitial ad object
     */
    public static PrestitialAd createPrestitialAd(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();

        AdLog.d(LOG_TAG, "createPrestitialAd called with activityContext: " + activityContext + " and slotName: " + slotName);

        // Unlike createBannerView, the activity is not null-checked here, and the factory receives
        // it as given.
        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createPrestitialAd(activityContext, slotName);
    }


    /**
     * Request for an interstitial ad within the ad engine.
     *
     * @param activityContext       Activity context for loading.
     * @param slotName              Slot name for the interstitial;
     * @return                      Interstitial ad object
     */
    public static InterstitialAd createInterstitialAd(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();

        AdLog.d(LOG_TAG, "createInterstitialAd called with activityContext: " + activityContext + " and slotName: " + slotName);

        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createInterstitialAd(activityContext, slotName);
    }

    /**
     * General API for creating a single shared interstitial object for several slots.
     *
     * @param activityContext           Android activity context against the default ads flow.
     * @param slotNames                 Collection of slot's to ask for.
     * @return                          Interstitial ad object.
     */
    public static InterstitialAd createInterstitialAd(final Activity activityContext, final String... slotNames) {
        INSTANCE.assertStarted();

        // slotNames is passed on without a null or empty check.
        AdLog.d(LOG_TAG, "createInterstitialAd called with activityContext: " + activityContext + " and slotName: " + TextUtils.join(",", slotNames));

        return INSTANCE.mFactory.createInterstitialAd(activityContext, slotNames);
    }

    /**
     * Method to request custom content from using the pathway.
     *
     * @param activityContext       Activity context for loading.
     * @param customContentDelegate Custom content delegate for notifications
     * @param slotName              Slot name for the content.
     */
    public static void loadCustomContent(final Activity activityContext, final CustomContentDelegate customContentDelegate, final String slotName) {
        INSTANCE.assertStarted();

        // Unlike the create methods, a null slot is only logged and the call returns. The delegate
        // is not notified.
        if (slotName == null) {
            AdLog.e(LOG_TAG, "slotName for loadCustomContent == null");
            return;
        }

        INSTANCE.mFactory.loadCustomContent(activityContext, customContentDelegate, slotName);
    }


    /**
     * Generates a rewarded ad for the given slot.
     *
     * @param context               Android activity context against the default ads flow.
     * @param slotName              Slot name for the desired incentive.
     * @return                      RewardedAd object for further processing.
     */
    public static RewardedAd createRewardedAd(final Context context, final String slotName) {
        INSTANCE.assertStarted();

        AdLog.d(LOG_TAG, "createRewardedAd called with Context: " + context + " and slotName: " + slotName);

        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createRewardedAd(context, slotName);
    }

    /**
     * Invoke this at COMPLETION of the activity (e.g. YouTube movie is completed)
     *
     * @param activityContext        (Optional) Sets the activity context for connecting the external web browser.
     * @param incentivizedCredit        Incentivized credit object for the loading.
     */
    public static void completeActivity(final Activity activityContext, final IncentivizedCredit incentivizedCredit, final CompleteActivityListener speedbumpListener) {
        INSTANCE.assertStarted();

        if (incentivizedCredit == null) {
            throw new NullPointerException("credit == null");
        }

        INSTANCE.mFactory.completeActivity(activityContext, incentivizedCredit, speedbumpListener);
    }

    /**
     * This callback can be accessed by the application framework after processing the credit. This will remove the credit
     * from the queue.
     *
     * @param incentivizedCredit        Processed credit
     */
    public static void onProcessedCredit(final IncentivizedCredit incentivizedCredit) {
        INSTANCE.assertStarted();

        if (incentivizedCredit == null) {
            throw new NullPointerException("credit == null");
        }

        INSTANCE.mFactory.getIncentivizedCreditQueue().onCreditProcessed(incentivizedCredit);
    }

    /**
     * Overload of onProcessedCredit
     *
     * @param slotName                  Slot name used to report the ad.
     * @param rewardClaim               Pass-through data from server
     * @param rewardClaimSignature      Pass-through data from server
     * @param providerPayload           Pass-through data from server
     * @param providerSignature         Pass-through data from server
     */
    public static void onProcessedCredit(final String slotName, final String rewardClaim, final String rewardClaimSignature, final String providerPayload, final String providerSignature) {
        // The credit fields themselves are not null-checked. Only the credit object is checked, in
        // the overload.
        MeldelixAdsManager.onProcessedCredit(new IncentivizedCredit(slotName, rewardClaim, rewardClaimSignature, providerPayload, providerSignature));
    }

    /**
     * Sets the specific form of network user id to be tracked against the ad services.
     *
     * @param appNetworkUserId      App network membership id
     */
    public static void setAppNetworkUserId(final String appNetworkUserId) {
        // Every ID and token setter follows this rule: null removes the targeting key, and
        // anything else adds or overwrites it. All of them go through assertStarted, so they throw
        // before start.
        if (appNetworkUserId != null) {
            addGlobalTargetingParameter(TargetingParameters.AppNetworkUserId, new AdTargetingValue(appNetworkUserId));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.AppNetworkUserId);
        }
    }


    /**
     * See AdsTrackDelegate. A single interface that all consumers can hook to *if* they wish.
     */
    public static void setTrackCallback(AdsTrackDelegate incoming){
        // There is only one slot, so setting a new delegate drops the previous one, and null turns
        // tracking off. This works whether or not start has run.
        mTrackCallback = incoming;
    }

    /**
     * makes a "track" function call
     */
    public static void makeTrackCall(String counter,
                              String  zkingdom,
                              String  zphylum,
                              String  zclass,
                              String  zfamily,
                              String  zgenus,
                              String  zvalue,
                              String  zmilestone) {
        // Without a callback this is a no-op, so the prebid tracking events above are dropped when
        // none is set.
        if(mTrackCallback != null)
            mTrackCallback.makeTrackCall(counter, zkingdom, zphylum, zclass, zfamily, zgenus,
                                         zvalue, zmilestone);
    }

    public static void setMopubTrackingEnabled(boolean enable) {
        mopubTrackingEnabled = enable;
    }

    public static boolean isMopubTrackingEnabled() {
        return mopubTrackingEnabled;
    }

    public static boolean setupAmazonPrebidData(final String zRegisteredAppId, final JSONArray jsonData) {


        // This is reset first, so every failure path and the disabled path leave prebid off. When
        // the options do not enable prebid, a map from an earlier successful call is left in
        // place, even though this flag is now false.
        isAmazonPrebidEnabled = false;

        // mOptions is null until the instance start runs, so calling this before start returns
        // false.
        if ( (INSTANCE.mOptions != null) && (INSTANCE.mOptions.isAmazonPrebidEnabled())) {

            // Step #1: track the "initialize" request
            String zcounter = "ads_prebid";
            String zkingdom = "initialize_library";
            String zphylum = null;
            String zclass = null;
            // This tags the event with the registered app id, for example "amazon:" plus id "123"
            // gives "amazon:123". A null id gives "amazon:null".
            String zfamily = "amazon:" + zRegisteredAppId;
            String zgenus = null;
            String zvalue = null;

            // Step #2: create the data-structure
            amazonPrebidData = new HashMap<String, AmazonPrebidConfigData>();

            // A null or empty array counts as a failure, not as "no slots".
            if (jsonData == null || jsonData.length() == 0) {
                zphylum = "failed";
                zclass = "zade: config-data missing";
                makeTrackCall(zcounter, zkingdom, zphylum, zclass, zfamily, zgenus, zvalue, null);
                amazonPrebidData = null;
                return false;
            }

            // Step #3: Parse and cache data
            try
            {
                int len = jsonData.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject jObject = jsonData.getJSONObject(i);
                    // A missing key, or a width or height that can't be read as a number, throws
                    // JSONException. It is handled in the catch below, which fails the whole
                    // array.
                    String name = jObject.getString("name");
                    String mopub_adunit = jObject.getString("mopub_adunit");
                    String amazon_uuid = jObject.getString("amazon_uuid");
                    int width = jObject.getInt("width");
                    int height = jObject.getInt("height");

                    // Negative sizes reject the whole array, while zero is accepted. A single bad
                    // entry fails the call even after earlier entries were stored.
                    if (name == null || mopub_adunit == null || amazon_uuid == null || width < 0 || height < 0) {
                        zphylum = "failed";
                        zclass = "zade: config-data invalid";
                        makeTrackCall(zcounter, zkingdom, zphylum, zclass, zfamily, zgenus, zvalue, null);
                        amazonPrebidData = null;
                        return false;
                    }

                    AmazonPrebidConfigData prebidData = new AmazonPrebidConfigData(name, mopub_adunit, zRegisteredAppId, amazon_uuid, width, height);

                    // For duplicate MoPub ad units the first entry wins. The later one is only
                    // reported as a warning and does not fail the call.
                    if (!amazonPrebidData.containsKey(mopub_adunit)) {
                        amazonPrebidData.put(mopub_adunit, prebidData);
                    } else {
                        zphylum = "warning";
                        zclass = "zade: duplicate mopub adunit entry";
                        makeTrackCall(zcounter, zkingdom, zphylum, zclass, zfamily, zgenus, zvalue, null);

                    }
                }
            }
            catch(JSONException e)
            {
                // A parse error discards every entry stored so far.
                zphylum = "failed";
                zclass = "zade: config-data parsing exception";
                makeTrackCall(zcounter, zkingdom, zphylum, zclass, zfamily, zgenus, zvalue, null);
                amazonPrebidData = null;
                return false;
            }

            // Prebid is enabled only after every entry has passed validation.
            isAmazonPrebidEnabled = true;
        }
        else
            return false;

        return  true;
    }

    /**
     * This returns the live map, not a copy. It is null unless the last setup succeeded.
     */
    public static HashMap<String, AmazonPrebidConfigData> getAmazonPrebidConfigData() {
        return amazonPrebidData;
    }

    /**
     * Sets the ZLive ID to the ad service.
     *
     * @param zLiveId       ZLive id
     */
    public static void setZLiveId(final String zLiveId) {
        if (zLiveId != null) {
            addGlobalTargetingParameter(TargetingParameters.ZLiveId, new AdTargetingValue(zLiveId));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.ZLiveId);
        }
    }

    /**
     * Sets the Facebook ID to the ad service.
     *
     * @param facebookId        Facebook id
     */
    public static void setFacebookId(final String facebookId) {
        if (facebookId != null) {
            addGlobalTargetingParameter(TargetingParameters.FacebookId, new AdTargetingValue(facebookId));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.FacebookId);
        }
    }


    /**
     * Sets the GWF id to the ad service.
     *
     * @param gwfId         GWF id
     */
    public static void setGwfId(final String gwfId) {
        AdLog.d(LOG_TAG, "setGwfId called with gwfId: " + gwfId);

        if (gwfId != null) {
            addGlobalTargetingParameter(TargetingParameters.GwfId, new AdTargetingValue(gwfId));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.GwfId);
        }
    }

    /**
     * Sets the NSS id/ Cheetos id to the ad service.
     *
     * @param playerId         NSS id
     */
    public static void setPlayerId(final String playerId) {
        AdLog.d(LOG_TAG, "setPlayerId called with playerId: " + playerId);

        if (playerId != null) {
            addGlobalTargetingParameter(TargetingParameters.PlayerId, new AdTargetingValue(playerId));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.PlayerId);
        }
    }


    /**
     * Sets the GWF token to the ad service.
     *
     * @param gwfToken      GWF token
     */
    public static void setGwfToken(final String gwfToken) {
        AdLog.d(LOG_TAG, "setGWFToken called");

        if (gwfToken != null) {
            addGlobalTargetingParameter(TargetingParameters.GwfToken, new AdTargetingValue(gwfToken));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.GwfToken);
        }
    }

    /**
     * Sets the Facebook token to the ad service.
     *
     * @param facebookToken     Facebook token
     */
    public static void setFacebookToken(final String facebookToken) {
        AdLog.d(LOG_TAG, "setFacebookToken called");


        if (facebookToken != null) {
            addGlobalTargetingParameter(TargetingParameters.FacebookToken, new AdTargetingValue(facebookToken));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.FacebookToken);
        }
    }

    /**
     * Sets the MeldelixID token to the ad service.
     *
     * @param zLiveToken    ZID token
     */
    public static void setZLiveToken(final String zLiveToken) {
        AdLog.d(LOG_TAG, "setZLiveToken called");

        if (zLiveToken != null) {
            addGlobalTargetingParameter(TargetingParameters.ZLiveToken, new AdTargetingValue(zLiveToken));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.ZLiveToken);
        }
    }

    /**
     * Sets the the user authInfo (snid, snzid, snauthtoken) for a given user.
     *
     * @param snId          Social Network id
     * @param snZid         Social Network zid
     * @param snAuthToken   Social Network token
     */
    public static void setUserAuthInfo(final String snId, final String snZid, final String snAuthToken) {
        AdLog.d(LOG_TAG, "setUserAuthInfo called with snId: " + snId + ", snZid: " + snZid);

        String userAuthInfo;

        if (snId != null && snZid != null && snAuthToken != null) {
            // The three parts are joined with ':', for example "1", "42" and "tok" give
            // "1:42:tok". If any part is null the key is removed instead, even if the other two
            // are set.
            userAuthInfo = snId + ":" + snZid + ":" + snAuthToken;
            addGlobalTargetingParameter(TargetingParameters.UserAuthInfo, new AdTargetingValue(userAuthInfo));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.UserAuthInfo);
        }
    }

    /**
     * Adds global ad targeting parameters to the ad service. These parameters will be used for every ad request. Setting
     * the same key twice with different values will override the original parameter.
     *
     * @param key           Targeting key
     * @param value         Targeting value
     */
    public static void addGlobalTargetingParameter(final String key, final AdTargetingValue value) {
        AdLog.d(LOG_TAG, "addGlobalTargetingParameter called with key: " + key);
        // The key is logged before the start check, so it appears even when the call then throws.
        INSTANCE.assertStarted();
        INSTANCE.mFactory.addGlobalContextParameter(key, value);
    }

    /**
     * Removes the targeting key from the mapping. The corresponding value will be removed. Note that the value will
     * not be cleared in memory until it is garbage collected.
     *
     * @param key           Targeting key
     */
    public static void removeGlobalTargetingParameter(final String key) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.removeGlobalContextParameter(key);
    }

    /**
     * Removes the targeting keys and values from the key mapping. The corresponding values will be not cleared from
     * memory.
     */
    public static void removeAllGlobalTargetingParameters() {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.removeAllGlobalContextParameters();
    }

    /**
     * Sets the global parameters used for the rewarded ads. Enabled on start.
     * @param enabled       Rewarded ads config change
     */
    public static void setRewardEnabled(final boolean enabled) {
        INSTANCE.assertStarted();
        if (enabled) {
            addGlobalTargetingParameter(TargetingParameters.TargetingRewardEnabled, new AdTargetingValue("true"));
        } else {
            removeGlobalTargetingParameter(TargetingParameters.TargetingRewardEnabled);
        }
    }

    /**
     * Sets the optional features list for the application. Described by list of optional feature values.
     *
     * @param optionalFeatures List of optional targeting parameter values
     */
    public static void setOptionalFeatures(List<String> optionalFeatures) {
        if (optionalFeatures != null) {
            // The list is wrapped as given and replaces any earlier feature list under the same
            // key.
            addGlobalTargetingParameter(TargetingParameters.TargetingOptionalFeatures, new AdTargetingValue(optionalFeatures));
        } else {
            // clear the features set, if any.
            removeGlobalTargetingParameter(TargetingParameters.TargetingOptionalFeatures);
        }
    }

    /**
     * Used to facilitate mocking and testing of URLs to the client.
     * @param adEngineUrlOverride String representing the URL base.
     */
    public static void setAdEngineUrlOverride(final String adEngineUrlOverride) {
        // Just queue up the variable - it is used when the new factory is constructed.
        INSTANCE.mAdEngineUrlOverride = adEngineUrlOverride;

        // The factory is null before the first start and after stop. In that case the override
        // only takes effect when the next factory is built.
        if (INSTANCE.mFactory != null) {
            // Technically a race condition could creep in here - but those wishing to mock the
            // URL should do so once per each start-stop cycle.
            INSTANCE.mFactory.setAdEngineUrlOverride(adEngineUrlOverride);
        }
    }

    /**
     * Obtains the details of when the last full screen impression that occured.
     *
     * @param context       Android context
     * @return AdImpressionDetails containing the impression details.
     */
    public static AdImpressionDetails getLastFullscreenImpressionDetails(final Context context) {
        // This reads local storage directly and works without start.
        return DefaultAdLocalStorage.getLastFullscreenAdImpressionDetails(context);
    }

    public static ZadeAppLoadId.ValidationResult setAppLoadId(final Long appLoadId) {
        // The validation result comes from ZadeAppLoadId and is handed back to the caller
        // unchanged. No start check is done.
        return ZadeAppLoadId.INSTANCE.set(appLoadId);
    }

    // ============================================
    // PRIVATE INTERNAL STATIC WORKERS
    // ============================================

    /**
     * Generates an ad factory - this is the default pathway for creating a mapped ad factory which binds
     * services together in the defaulted way.
     */
    private static AdFactory createDefaultAdFactory(final String appId,
                                                    final int clientId,
                                                    final AnonymousAuthorizationProvider authorizationProvider,
                                                    final ClientConfigOptions ClientConfigOptions) {
        // This is reached only from start, while holding the class lock and after the same check.
        if (INSTANCE.mStarted.get()) {
            throw new IllegalStateException("MeldelixAdsManager has already been started - cannot created default factory");
        }
        // One handler thread is shared by the configuration, the report service and the factory
        // parameters.
        final HandlerThread periodicTaskHandlerThread = new HandlerThread("AdsPeriodicTasks");
        AdConfiguration configuration = new DefaultAdConfiguration(periodicTaskHandlerThread);
        AdLocalStorage localStorage = new DefaultAdLocalStorage(configuration);
        AdRemoteService remoteService = new DefaultCacheableAdRemoteService(authorizationProvider, configuration, clientId, INSTANCE.mAdEngineUrlOverride);
        AdReportService reportService = new DefaultAdReportService(remoteService, localStorage, configuration, periodicTaskHandlerThread);
        IncentivizedCreditQueue incentivizedCreditQueue = new DefaultIncentivizedCreditQueue(reportService, configuration);
        AdStandInLoadService standInLoadService = new DefaultAdStandInLoadService(configuration);

        // The remote and report services refer to each other. The report service takes the remote
        // service in its constructor, and the remote service gets the report service through this
        // setter. The configuration is handed both only after both exist.
        remoteService.setReportService(reportService);
        configuration.setRemoteService(remoteService);
        configuration.setReportService(reportService);

        DefaultAdFactory.DefaultAdFactoryParameters params = new DefaultAdFactory.DefaultAdFactoryParameters();
        params.mConfiguration = configuration;
        params.mLocalStorage = localStorage;
        params.mRemoteService = remoteService;
        params.mIncentivizedCreditQueue = incentivizedCreditQueue;
        params.mReportService = reportService;
        params.mAdServices = setupAdServices(configuration,ClientConfigOptions);
        params.mStandInLoadService = standInLoadService;
        params.mHandlerThread = periodicTaskHandlerThread;
        // A null options argument is replaced with defaults for the factory parameters only.
        // setupAdServices and the instance start receive the argument as passed and read null as
        // the defaults.
        if(ClientConfigOptions!=null){
            params.mClientConfigOptions=ClientConfigOptions;
        }else{
            //Default ClientConfigOptions.
            params.mClientConfigOptions=new ClientConfigOptions();
        }
        params.mAppId = appId;
        params.mClientId = clientId;

        AdFactory factory = new DefaultAdFactory(params);
        return factory;
    }

    /**
     * Creates the ad services depending on the ClientConfigOptions that is passed.
     */
    private static Map<String, AdService> setupAdServices(final AdConfiguration configuration,
                                                          final ClientConfigOptions ClientConfigOptions) {
        Map<String, AdService> adServicesMap = new HashMap<>();

        Map<String, String> adServiceClassNameByKey = createAdServiceClassNameByKeyMap(ClientConfigOptions);
        // A service that cannot be created as an AdService is left out of the map. Callers must
        // expect the "mopub" or "moat" key to be absent.
        for (Map.Entry<String, String> adServiceClassName : adServiceClassNameByKey.entrySet()) {
            String key = adServiceClassName.getKey();
            String className = adServiceClassName.getValue();
            AdService adService = createAdService(className, configuration);

            if (adService != null) {
                adServicesMap.put(key, adService);
            }
        }

        return adServicesMap;
    }

    /**
     * This is a key | value map of the class that needs to be created/loaded.
     */
    private static Map<String, String> createAdServiceClassNameByKeyMap(final ClientConfigOptions ClientConfigOptions) {
        Map<String, String> map = new HashMap<>();

        // Mopub is always ON.
        map.put(MOPUB_AD_SERVICE_KEY, MOPUB_AD_SERVICE_CLASS_NAME);

        // The Moat service is created only when enabled. The MoPub entry is always requested.
        if (ClientConfigOptions != null && ClientConfigOptions.isMoatEnabled()) {
            map.put(MOAT_AD_SERVICE_KEY, MOAT_AD_SERVICE_CLASS_NAME);
        }

        return map;
    }

    private static AdService createAdService(String className, AdConfiguration adConfiguration)  {
        // Instantiated by reflection; yields null when the class is not an AdService.

        AdService adService = null;

        Class clk = ReflectionClass.load(className);
        // This looks up a constructor taking a single AdConfiguration. An integration class
        // without one cannot be created here.
        ReflectionConstructor constVal = new ReflectionConstructor(clk, AdConfiguration.class);

        Object obj = constVal.invoke(adConfiguration);

        if (obj != null && obj instanceof AdService) {
            adService = (AdService)obj;
        }

        return adService;
    }

    // ============================================
    // PACKAGE PROTECTED INTERNAL INSTANCE WORKERS
    // ============================================

    /**
     * Provides a referential access back to the ad factory.
     *
     * @return          ad factory reference.
     */
    AdFactory getAdFactory() {
        return mFactory;
    }

    void start(final Context context, final AdFactory factory, final AdsDelegate adsDelegate, final ClientConfigOptions options) {
        if (!mStarted.get()) {
            mOptions=options;
            mFactory = factory;
            mFactory.start(context, adsDelegate,options);
            PrivacyConsent.getInstance().inititalize(context);
            MeldelixMoPubMediator.getInstance().initialize(context, options != null ? options.getMoPubAdUnitIdForConsent() : null, adsDelegate, options != null && options.isMoPubDebugLogEnabled());
            MeldelixMediationSettingsManager.getInstance().initialize(context);
            // This flag must be set before setRewardEnabled and setOptionalFeatures below, because
            // both go through assertStarted and would throw IllegalStateException otherwise. It is
            // also set only after the factory, privacy consent, mediator and mediation settings
            // have been initialized. If any of those throws, the manager stays unstarted, and a
            // later start call runs the whole sequence again.
            mStarted.set(true);
            if(options != null) {
                if(options.isDevelopmentModeEnabled()) {
                    DevelopmentModeController.start();
                }
            }
            if(memoryThresholdEnabled){
                AdLog.m(LOG_TAG,"Initializing ZADEAdsManager with MemoryThreshold Enabled", context);
            }
            // These are the default targeting values: reward enabled is "true" and the optional
            // features are ["sendRequest"]. A later setOptionalFeatures call replaces the whole
            // list, so it must include "sendRequest" again to keep it.
            setRewardEnabled(true);
            List<String> optionalFeatures = new ArrayList<>();
            optionalFeatures.add("sendRequest");
            setOptionalFeatures(optionalFeatures);
            startCNA(context, true);
            AdLog.d(LOG_TAG, "MeldelixAdsManager started with context: " + context + ", factory:" + factory + ", delegate:" + adsDelegate + ", options: " + options);
        }

    }

    void stop(final Context context) {
        // The flag is cleared before the factory is destroyed, so public calls fail in
        // assertStarted instead of reaching a destroyed factory. Static settings, the track
        // callback, mOptions and mAdEngineUrlOverride are not reset here and carry over into the
        // next start.
        mStarted.set(false);
        if (mFactory != null) {
            mFactory.destroy();
        }
        mFactory = null;
    }

    private void assertStarted() {
        // INSTANCE is the only instance, so this reads the same flag as this.mStarted.
        if (!INSTANCE.mStarted.get()) {
            throw new IllegalStateException("MeldelixAdsManager has not been started");
        }
    }

    // ============================================
    // INTERFACES
    // ============================================

    interface TargetingParameters {
        /**
         * These strings are the targeting keys used with every ad request. Changing one changes
         * the key the ad engine receives.
         */
        String ZLiveId = "alternateUserId.zLiveId";
        String FacebookId = "alternateUserId.facebookId";
        String GwfId = "alternateUserId.gwfId";
        String PlayerId = "alternateUserId.playerId";
        String GwfToken = "alternateUserToken.gwfToken";
        String FacebookToken = "alternateUserToken.facebookToken";
        String ZLiveToken = "alternateUserToken.zliveToken";
        String AppNetworkUserId = "alternateUserId.appNetworkUserId";
        String UserAuthInfo = "user.authInfo";
        String TargetingRewardEnabled = "appClient.rewardEnabled";
        String TargetingOptionalFeatures = "appClient.optionalFeatures";
    }

    // ============================================
    // PRIVATE HANDLERS
    // ============================================

    private void startCNA(final Context context, final boolean debugMode) {
        try {
            // The CNA SDK is looked up by name, so it is optional. A missing class is ignored, and
            // any other reflection failure is only logged when AdLog is enabled. In neither case
            // does start fail.
            Class<?> clazz = Class.forName("com.meldelix.sdk.cna.integration.MeldelixCNAForZADE");
            Constructor<?> constructor = clazz.getConstructor(Context.class, boolean.class);
            mCnaForZADE = constructor.newInstance(context, debugMode);
        } catch (ClassNotFoundException e) {
            // The CNA SDK is optional; nothing to integrate with.
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Meldelix Ads Manager unexpectantly failed to integrate with the CNA SDK: " + e.getMessage());
            }
        }
    }

    /**
     * This keeps the CNA integration object referenced for the life of the manager.
     */
    private Object mCnaForZADE;
}
