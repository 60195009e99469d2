package Meldelix.UserAcquisition.Android;

import Meldelix.UserAcquisition.Android.classes.Parameter;
import Meldelix.UserAcquisition.Android.enums.Registrar;
import Meldelix.UserAcquisition.Android.enums.TrackerEnvironment;
import Meldelix.UserAcquisition.Android.enums.TrackerLogLevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// <summary>
/// <b>UserAcquisition Manager.</b>
/// <para>
/// Provides access to UserAcuisition API. 
/// Initialize this through the Initialize() function call.
/// Initialize Adjust and HasOffers APIs and provide methods for logging information.
/// </para>
/// </summary>  
public final class Tracker {

    private static final String UA_LOG_TAG = "UA Tracker";
    // Hardcoding credentials for HasOffers tracking
    private static final String HASOFFERS_AD_ID = "YOUR_HASOFFERS_ADVERTISER_ID";
    private static final String HASOFFERS_CONVERT_KEY = "YOUR_HASOFFERS_CONVERSION_KEY";
    // Keys used for logged parameters for Adjust events
    private static final String ADJUST_EVENT_UA_SDK_VERSION_KEY = "UASDKVersion";
    private static final String ADJUST_EVENT_ANDROID_ID_KEY = "android_id";
    private static final String ADJUST_EVENT_ZID_KEY = "ZID";
    private static final String ADJUST_EVENT_GAME_ID_KEY = "gameID";
    private static final String ADJUST_EVENT_NAME_KEY = "event_name";
    private static final String ADJUST_EVENT_REGISTRAR_KEY = "registrar";
    private static final String ADJUST_EVENT_TUTORIAL_ID_KEY = "tutorialIdentifier";
    private static final String ADJUST_LEVELED_UP_LEVEL_KEY = "newLevel";

    // Predefined Adjust event names, these MUST be in sync with the ones in initInfo
    private static final String PURCHASE = "Purchase";
    private static final String TUTORIAL_COMPLETE = "TutorialComplete";
    private static final String FTUE_COMPLETE = "FTUEComplete";
    private static final String REGISTRATION = "Registration";
    private static final String LEVELED_UP = "LeveledUp";
    private static final String GAME_UPDATED = "GameUpdated";
    /**
     * Each name maps to the token key "Adjust_" + name + "Token", for example
     * "Adjust_AppOpenToken".
     */
    private static final String APP_OPEN = "AppOpen";

    /**
     * Sent as the UASDKVersion parameter of the AppOpen event.
     */
    private static final String UA_SDK_VERSION = "android-0.9.9";

    /**
     * These can be changed only before Initialize, and Initialize clears them when the matching
     * tracker fails.
     */
    private static boolean mAdjustEnabled = true;
    private static boolean mHasOffersEnabled = true;

    private static final TrackerLogLevel mDefaultLogLevel = TrackerLogLevel.Info;
    private static TrackerLogLevel mLogLevel = mDefaultLogLevel;

    private static final TrackerEnvironment mDefaultEnvironment = TrackerEnvironment.Sandbox;
    private static TrackerEnvironment mEnvironment = mDefaultEnvironment;

    private static boolean initialized = false;

    /**
     * Holds the map passed to Initialize itself, not a copy.
     */
    private static Map<String, String> mInternalMasterDict;
    private static MobileAppTracker mHasOffersTracker;
    private static AdjustInstance mAdjustTracker;
    private static boolean mAdjustAttributionLoaded = false;
    private static AdjustAttribution mAdjustAttribution;
    private static String mZID;
    private static String mAndroidID;
    private static String mGameId;

    /// <summary>
    /// Gets a value indicating whether Adjust tracker has been enabled.
    /// This is only a getter, use SetAdjustEnabled to set it's value.
    /// </summary>
    /// <value><c>true</c> if adjust enabled; otherwise, <c>false</c>.</value>
    public static boolean GetAdjustEnabled() {
        return mAdjustEnabled;
    }

    /// <summary>
    /// Gets a value indicating whether this Has offers tracker has been enabled.
    /// This is only a getter, use SetHasOffersEnabled to set it's value.
    /// </summary>
    /// <value><c>true</c> if has offers enabled; otherwise, <c>false</c>.</value>
    public static boolean GetHasOffersEnabled() {
        return mHasOffersEnabled;
    }

    /// <summary>
    /// Gets the ID of a player that invited this player to join the game
    /// </summary>
    /// <returns>The click label of the Adjust attribution, or empty if no attribution has been received yet</returns>
    public static String GetInvitedPlayerId() {
        // Stays empty until the Adjust attribution listener set in AdjustInit has fired at least
        // once.
        return mAdjustAttributionLoaded ? mAdjustAttribution.clickLabel : "";
    }

    /// <summary>
    /// Initialize the core tracker.
    /// </summary>
    /// <param name="context">The activity context, used in the Adjust and HasOffers Init methods</param>
    /// <param name="initInfo">Map containing the initialization info</param>
    /// <returns><c>true</c> if all the required fields were supplied; otherwise, <c>false</c>.</returns>
    public static boolean Initialize(Context context, Map<String, String> initInfo)
            throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        if (initInfo == null) {
            throw new IllegalArgumentException("initInfo must not be null");
        }

        boolean success = true;

        // A repeated call returns here, before the stored dictionary is replaced, so the first
        // configuration stays in effect.
        if (initialized) {
            Log.e(UA_LOG_TAG, "Initialization failed. Please call TearDown() before trying to initialize the tracker again");
            return false;
        }

        // The caller's map is kept as it is, not copied. SetIDs later writes UA_AndroidID into it,
        // and every Adjust event reads its token from it. The map therefore has to accept put, and
        // later changes made by the caller are seen here.
        mInternalMasterDict = initInfo;

        // Missing keys are logged but do not stop the initialization flow.
        if (!CheckKeys("UA_ZID",
                    "UA_GameID")) {
            success = false;
        }

        // Log level and environment must be read before AdjustInit, because AdjustInit builds its
        // config from mLogLevel and mEnvironment.
        SetLogLevel();

        if (!SetEnvironment()) {
            success = false;
        }

        // When a tracker fails, its flag is cleared, so no later call touches it. While
        // initialized is true, an enabled flag means the matching tracker object was created.
        if (mHasOffersEnabled && !HasOffersInit(context)) {
            success = false;
            Log.e(UA_LOG_TAG, "Has Offers failed to initialize");
            mHasOffersEnabled = false;
        }

        // If a required Adjust token is missing, no Adjust instance is created and the flag is
        // turned off. From then on, events go only to HasOffers.
        if (mAdjustEnabled && !AdjustInit(context)) {
            success = false;
            Log.e(UA_LOG_TAG, "Adjust failed to initialize");
            mAdjustEnabled = false;
        }

        if (success) {
            Log.i(UA_LOG_TAG, "Initialization successful");
        }

        // At this point the initialization is done even if one of the SDK
        // fails to properly initialize. The successful inits will still be
        // executed.

        // Set the initialization flag
        initialized = true;

        // Store externally obtained IDs internally
        SetIDs(context);

        // This is a special event automatically triggered at init and not
        // passed to the dictionary in the input of the Initialize method
        Parameter[] parameters = new Parameter[] {
            new Parameter(ADJUST_EVENT_UA_SDK_VERSION_KEY, UA_SDK_VERSION) };
        // This runs after initialized is set, because TrackInternalEvent rejects every call before
        // that. It also runs after SetIDs, so the Android ID is available for the callback
        // parameters. On the Adjust side it needs an "Adjust_AppOpenToken" entry; when that entry
        // is missing an error is logged. Its result never affects the value returned by
        // Initialize.
        TrackInternalEvent(APP_OPEN, null, 0.0, parameters);

        // A false result still leaves the tracker initialized and the working SDKs running.
        // Calling Initialize again is rejected.
        return success;
    }

    /// <summary>
    /// This method will parse the required init info from its string
    /// representation and store it internally.
    /// </summary>
    /// <param name="context">The Activity context, used in the Adjust and HasOffers inits</param>
    /// <param name="initInfo">
    /// <para>Entries are terminated by semicolons, keys are separated from values by commas.</para>
    /// <para>Entries with an empty key or value are dropped.</para>
    /// </param>
    /// <returns>True if it was able to retrieve the required data</returns>
    public static boolean Initialize(Context context, String initInfo) {
        Map<String, String> initDict = new HashMap<String, String>();

        // Keys are separated from values by commas, entries are separated by semicolons.
        String delineator = ",";
        String delimiter = ";";

        // A null string throws NullPointerException here, before the map overload's null check can
        // run.
        int length = initInfo.length();
        int next;
        String delineatedLine;
        String key;
        String value;
        // Each pass starts just after the previous semicolon. The loop stops when no further
        // semicolon is found, so trailing text without a terminating semicolon is ignored.
        for (int i = 0; i < length; i = next + 1) {
            next = initInfo.indexOf(delimiter, i);

            if (i < 0 || next <= 0) {
                break;
            }

            // Add the delineated group
            delineatedLine = initInfo.substring(i, next);

            if (!TextUtils.isEmpty(delineatedLine)) {
                int endKey = delineatedLine.indexOf(delineator);
                if (endKey < 0) {
                    continue;
                }
                key = delineatedLine.substring(0, endKey);
                value = delineatedLine.substring(endKey + 1);

                // Skip entries with an empty key or value
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                    initDict.put(key, value);
                }
            }
        }

        // The map built here is a fresh HashMap, so SetIDs can add to it.
        return Initialize(context, initDict);
    }

    /// <summary>
    /// Forwards an activity pause to the Adjust tracker, if enabled.
    /// </summary>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnActivityPause() {
        boolean success = true;

        if (!initialized) {
            Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
            return false;
        }

        if (mAdjustEnabled) {
            // Only Adjust is told about pauses; HasOffers has no pause call here.
            mAdjustTracker.onPause();
        }

        Log.i(UA_LOG_TAG, "OnApplicationPaused() call successful.");
        return success;
    }

    /// <summary>
    /// Forwards an activity resume to the enabled Adjust and HasOffers trackers.
    /// </summary>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnActivityResume() {
        boolean success = true;
        if (!initialized) {
            Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
            return false;
        }


        if (mHasOffersEnabled) {
            // HasOffersInit already measures one session at start. Each resume counts another one.
            mHasOffersTracker.measureSession();
        }

        if (mAdjustEnabled) {
            mAdjustTracker.onResume();
        }

        Log.i(UA_LOG_TAG, "OnApplicationResume() call successful.");
        return success;
    }

    /// <summary>
    /// Sends event to Adjust and HasOffers that the FTUE tutorial has been completed. 
    /// </summary>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnFTUECompleted() {
        boolean success;

        // This needs an "Adjust_FTUECompleteToken" entry, which AdjustInit does not check.
        success = TrackInternalEvent(FTUE_COMPLETE, null, 0.0, null);
        if (success) {
            Log.i(UA_LOG_TAG, "OnFTUECompleted() call successful.");
        } else {
            Log.e(UA_LOG_TAG, "OnFTUECompleted() call failed.");
        }

        return success;
    }

    /// <summary>
    /// Sends event to Adjust and HasOffers that the game has been updated.
    /// </summary>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnGameUpdated() {
        boolean success;

        success = TrackInternalEvent(GAME_UPDATED, null, 0.0, null);

        if (success) {
            Log.i(UA_LOG_TAG, "OnGameUpdated() call successful.");
        } else {
            Log.e(UA_LOG_TAG, "OnGameUpdated() call failed.");
        }

        return success;
    }

    /// <summary>
    /// Sends event to Adjust and HasOffers that the player has leved up. 
    /// </summary>
    /// <param name="level">Used to add information about the player's new level. Required.</param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnLeveledUp(String level) {
        boolean success;
        // Unlike the tutorial id, the level is not checked, so a null or empty level is passed
        // through.
        Parameter[] parameters = new Parameter[] {
            new Parameter(ADJUST_LEVELED_UP_LEVEL_KEY, level)
        };

        success = TrackInternalEvent(LEVELED_UP, null, 0.0, parameters);

        if (success) {
            Log.i(UA_LOG_TAG, "OnLeveledUp() call successful.");
        } else {
            Log.e(UA_LOG_TAG, "OnLeveledUp() call failed.");
        }

        return success;
    }

    /// <summary>
    /// Sends event to Adjust and HasOffers that the player has registered. 
    /// </summary>
    /// <param name="registrar">Used to differentiate registration methods</param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnRegistration(Registrar registrar) throws IllegalArgumentException {
        boolean success;

        if (registrar == null) {
            throw new IllegalArgumentException("Registrar cannot be null");
        }

        Parameter[] parameters = new Parameter[] {
            new Parameter(ADJUST_EVENT_REGISTRAR_KEY, registrar.toString())
        };

        success = TrackInternalEvent(REGISTRATION, null, 0.0, parameters);

        if (success) {
            Log.i(UA_LOG_TAG, "OnRegistration() call successful.");
        } else {
            Log.e(UA_LOG_TAG, "OnRegistration() call failed.");
        }

        return success;
    }

    /// <summary>
    /// Sends event to Adjust and HasOffers that the tutorial has been completed.
    /// </summary>
    /// <param name="tutorialId">used to differentiate between different tutorials. Required.</param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean OnTutorialCompleted(String tutorialId)  throws IllegalArgumentException {
        boolean success;

        if (TextUtils.isEmpty(tutorialId)) {
            throw new IllegalArgumentException("Tutorial id cannot by empty");
        }

        Parameter[] parameters = new Parameter[] {
            new Parameter(ADJUST_EVENT_TUTORIAL_ID_KEY, tutorialId)
        };

        success = TrackInternalEvent(TUTORIAL_COMPLETE, null, 0.0, parameters);

        if (success) {
            Log.i(UA_LOG_TAG, "OnTutorialCompleted() call successful.");
        } else {
            Log.e(UA_LOG_TAG, "OnTutorialCompleted() call failed.");
        }
        return success;
    }

    /// <summary>
    /// Toggles Adjust. This must be called before the Adjust tracker has been initialized.
    /// </summary>
    /// <param name="enabled"> Value to set the Adjust enabled to. If this value is set to 
    /// false then the Adjust tracker will not be initialized with the Tracker.Initialize() call.</param>
    public static void SetAdjustEnabled(boolean enabled) {
        if (!initialized) {
            // The flags are read only by Initialize. Changing them afterwards would leave them out
            // of step with the trackers that were actually created.
            mAdjustEnabled = enabled;
        } else {
            Log.e(UA_LOG_TAG,
                        "You cannot enable/disable Adjust after initialization. Please call TearDown() first."
                    );
        }
    }

    /// <summary>
    /// Toggles HasOffers. This must be called before the HasOffers tracker has been initialized.
    /// </summary>
    /// <param name="enabled"> Value to set the HasOffers enabled to. If this value is set to 
    /// false then the HasOffers tracker will not be initialized with the Tracker.Initialize() call.</param>
    public static void SetHasOffersEnabled(boolean enabled) {
        if (!initialized) {
            mHasOffersEnabled = enabled;
        } else {
            Log.e(UA_LOG_TAG,
                        "You cannot enable/disable HasOffers after initialization. Please call TearDown() first."
                    );
        }
    }

    /// <summary>
    /// Send a player-defined event to Adjust and HasOffers
    /// 
    /// The initInfo map passed to Initialize() must contain an "Adjust_" + eventName + "Token" entry
    /// for the event to be sent to Adjust.
    /// </summary>
    /// <param name="eventName">The required event name.</param>
    /// <param name="currencyCode">OPTIONAL: The currency code of the in-game VC sold for RC.  Must be a ISO 4217 alphabetic code.</param>
    /// <param name="revenueAmount">OPTIONAL: The amount of currency given to the player in the event of the player logged.  Should be 0 if not used.</param>
    /// <param name="data">OPTIONAL: Extra data for the event. HasOffers receives at most the first five values.</param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    /// <exception cref="IllegalArgumentException">Thrown if invalid params supplied.</exception>
    public static boolean TrackCustomEvent(String eventName, String currencyCode, Double revenueAmount, Parameter[] data) 
        throws IllegalArgumentException {
        boolean success;

        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Tutorial id cannot by empty");
        }

        success = TrackInternalEvent(eventName, currencyCode, revenueAmount, data);

        if (success) {
            Log.i(UA_LOG_TAG, "TrackCustomEvent() call successful");
        } else {
            Log.i(UA_LOG_TAG, "TrackCustomEvent() call failed");
        }

        return success;
    }

    /// <summary>
    /// Sends event to Adjust and HasOffers that a purchase has happened.
    /// </summary>
    /// <param name="currencyCode">The currency code of the in-game VC sold for RC.</param>
    /// <param name="currencyValue">The amount of currency given to the player in the event of the player logged, must be positive.</param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean TrackPurchase(String currencyCode, double currencyValue) throws IllegalArgumentException {
        boolean success;

        if (TextUtils.isEmpty(currencyCode)) {
            throw new IllegalArgumentException("Currency cannot by empty");
        } else if (currencyValue <= 0) {
            // Zero is rejected because a zero amount would be sent without any revenue.
            // TrackInternalEvent attaches revenue only when the amount is nonzero.
            throw new IllegalArgumentException("Invaild revenue amount");
        }

        success = TrackInternalEvent(PURCHASE, currencyCode, currencyValue, null);

        if (success) {
            Log.i(UA_LOG_TAG, "TrackPurchase() call successful.");
        } else {
            Log.e(UA_LOG_TAG, "TrackPurchase() call failed.");
        }

        return success;
    }

    /// <summary>
    /// Passes the launch activity to HasOffers as referral source and the data URI
    /// of its intent to Adjust, for the trackers that have been created.
    /// </summary>
    /// <param name="launchActivity"> The Activity the app was launched with.</param>
    /// <return><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    public static boolean trackAppWillOpenUrl(Activity launchActivity) throws IllegalArgumentException {
        boolean success = true;

        if (launchActivity == null) {
            throw new IllegalArgumentException("Launch activity should not be null");
        } 
        // These checks use the tracker objects, not the enabled flags. Before Initialize both are
        // null, so nothing is sent and the call still returns true.
        if (mHasOffersTracker != null) {
            mHasOffersTracker.setReferralSources(launchActivity);
        }

        if (mAdjustTracker != null) {
            Intent intent = launchActivity.getIntent();

            // The data Uri is null when the launch intent carries none, and it is passed to Adjust
            // unchanged.
            Uri data = intent.getData();
            mAdjustTracker.appWillOpenUrl(data);
        }

        return success;
    }

    /// <summary>
    /// Initialize the Adjust tracker.
    /// </summary>
    private static boolean AdjustInit(Context context) {
        boolean success = true;

        String adjustAppToken = mInternalMasterDict.get("Adjust_AppToken");
        if (adjustAppToken == null) {
            success = false;
            Log.e(UA_LOG_TAG, "Adjust Failed to initialize: Adjust_AppToken not found in Initialization Map");
        }

        // Only these four event tokens are checked at init. Missing FTUEComplete, LeveledUp or
        // AppOpen tokens show up only when those events are tracked.
        List<String> keys = Arrays.asList("Adjust_PurchaseToken",
                                            "Adjust_TutorialCompleteToken",
                                            "Adjust_RegistrationToken",
                                            "Adjust_GameUpdatedToken");
        if (!CheckKeys(keys.toArray(new String[keys.size()]))) {
            success = false;
        }

        // An instance that already exists is only re-enabled. The log level, environment, app
        // token and event buffering from this call are not applied to it.
        if (mAdjustTracker != null) { // already created, re-enable it
            mAdjustTracker.setEnabled(true);
            Log.i(UA_LOG_TAG, "Adjust instance found, it has been re-enabled");
        } else { // first time
            if (success) {
                LogLevel adjustLogLevel = GetAdjustLogLevel(mLogLevel);
                String adjustEnvironment = GetAdjustEnvironment(mEnvironment);

                AdjustConfig config =
                    new AdjustConfig(context, adjustAppToken, adjustEnvironment);
                config.setLogLevel(adjustLogLevel);
                // Event buffering is off unless enabled through the
                // "Adjust_EventBuffering" entry of the initInfo dictionary.
                config.setEventBufferingEnabled(GetBoolValue("Adjust_EventBuffering", false));
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        setAdjustAttribution(attribution);
                    }
                });
                Adjust.onCreate(config);
                // The default instance is fetched after onCreate, so the instance it returns is
                // the one built from this config.
                mAdjustTracker = Adjust.getDefaultInstance();
                // Start the Adjust session right away
                mAdjustTracker.onResume();
            } else {
                success = false;
            }

        }

        return success;
    }

    private static void setAdjustAttribution(AdjustAttribution attribution) {
        Log.i(UA_LOG_TAG, "setAdjustAttribution");
        mAdjustAttribution = attribution;
        mAdjustAttributionLoaded = true;
    }

    /// <summary>
    /// <para>Initializes the HasOffers tracker</para>
    /// <para>HasOffers advertiser and conversion key information are always the constants, HASOFFERS_AD_ID, HASOFFERS_CONVERT_KEY.</para>
    /// </summary>
    /// <param name="context"></param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    private static boolean HasOffersInit(Context context) {
        // Create the tracker for HasOffers
        Log.i(UA_LOG_TAG, "init HO");
        MobileAppTracker.init(context, HASOFFERS_AD_ID, HASOFFERS_CONVERT_KEY);
        mHasOffersTracker = MobileAppTracker.getInstance();

        // The ZID is read from UA_ZID when no cached value exists. An empty ZID is simply not set
        // on HasOffers.
        if (TextUtils.isEmpty(mZID)) {
            mZID = mInternalMasterDict.get("UA_ZID");
        }

        if (!TextUtils.isEmpty(mZID)) {
            mHasOffersTracker.setUserId(mZID);
        }

        // The Android ID is read from Settings directly here, not from the dictionary.
        mHasOffersTracker.setAndroidId(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));

        // Start the HasOffers session right away
        mHasOffersTracker.measureSession();
        Log.i(UA_LOG_TAG, "inited");

        return true;
    }

    /// <summary>
    /// Helper function that adds the event name, ZID, game ID and Android ID
    /// to an Adjust event as callback parameters.
    /// </summary>
    /// <param name="adjustEvent"> Adjust event to append the IDs to.</param>
    /// <param name="eventName"> Name of the event. This is needed for Adjust event.</param>
    private static AdjustEvent AppendAdjustParams(AdjustEvent adjustEvent, String eventName) {
        adjustEvent.addCallbackParameter(ADJUST_EVENT_NAME_KEY, eventName);

        // ZID, game ID and Android ID are cached on first use. A dictionary value is read only
        // while the cached field is still empty, so the first non-empty value sticks.
        if (TextUtils.isEmpty(mZID)) {
            mZID = mInternalMasterDict.get("UA_ZID");
        }

        if (!TextUtils.isEmpty(mZID)) {
            adjustEvent.addCallbackParameter(ADJUST_EVENT_ZID_KEY, mZID);
        }

        if (TextUtils.isEmpty(mGameId)) {
            mGameId = mInternalMasterDict.get("UA_GameID");
        }
        // GameID is added even when it is empty
        adjustEvent.addCallbackParameter(ADJUST_EVENT_GAME_ID_KEY, mGameId);

        if (TextUtils.isEmpty(mAndroidID)) {
            // SetIDs has already stored UA_AndroidID during Initialize, so by the first event this
            // lookup finds the value read from Settings.
            mAndroidID = mInternalMasterDict.get("UA_AndroidID");
        }
        // AndroidID is added even when it is empty
        adjustEvent.addCallbackParameter(ADJUST_EVENT_ANDROID_ID_KEY, mAndroidID);

        return adjustEvent;
    }

    /// <summary>
    /// Checks that each of the keys has a non-null, non-empty value in the init info dictionary,
    /// logging an error for every key that does not.
    /// </summary>
    /// <param name="keys"> Array of keys to check.</param>
    /// <returns> Will return true if all keys are set, otherwise will print error message and return false.</returns>
    private static boolean CheckKeys(String... keys) {
        boolean success = true;

        for (String key : keys) {
            // Every key is checked even after one fails, so each missing key is logged. Both a
            // null and an empty value count as missing.
            String keyValue = mInternalMasterDict.get(key);
            if (keyValue == null) {
                success = false;
                Log.e(UA_LOG_TAG, "Tracker failed to initialize: " + key + " not found in its respective dictionary");
            }

            if (TextUtils.isEmpty(keyValue)) {
                success = false;
                Log.e(UA_LOG_TAG, "Tracker failed to initialize: " + key + " was null or empty");
            }
        }

        return success;
    }

    /**
     * The parameter shadows the field of the same name, and the switch reads the argument. Any
     * environment constant not mapped here throws.
     */
    private static String GetAdjustEnvironment(TrackerEnvironment mEnvironment) throws UnsupportedOperationException {
        String adjustEnvironment;
        switch (mEnvironment) {
            case Sandbox:
                adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
                break;
            case Production: 
                adjustEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                break;
            default:
                throw new UnsupportedOperationException("Internal environment conversion to Adjust failed");
        }

        return adjustEnvironment;
    }

    /**
     * Every TrackerLogLevel has to be listed here. An unmapped one throws while Adjust is being
     * configured.
     */
    private static LogLevel GetAdjustLogLevel(TrackerLogLevel logLevel) throws UnsupportedOperationException {
        LogLevel adjustLogLevel;
        switch (logLevel) {
            case Verbose:
                adjustLogLevel = LogLevel.VERBOSE;
                break;
            case Debug:
                adjustLogLevel = LogLevel.DEBUG;
                break;
            case Info:
                adjustLogLevel = LogLevel.INFO;
                break;
            case Warning:
                adjustLogLevel = LogLevel.WARN;
                break;
            case Error:
                adjustLogLevel = LogLevel.ERROR;
                break;
            case Assert:
                adjustLogLevel = LogLevel.ASSERT;
                break;
            default:
                throw new UnsupportedOperationException("Internal log conversion to Adjust failed");
        }

        return adjustLogLevel;
    }

    private static boolean GetBoolValue(String key, boolean defValue) {
        boolean value = defValue;
        String valueStr = mInternalMasterDict.get(key);

        if (valueStr == null) {
            Log.w(UA_LOG_TAG, key + " not found in its respective dictionary. Defaulting to " + defValue);
            return value;
        }

        // Lower-casing makes "TRUE" and "True" count as true. Only true, false, 1 and 0 are
        // accepted; "yes", for example, keeps the default and logs a warning.
        valueStr = valueStr.toLowerCase();

        if (valueStr.equals("true") || valueStr.equals("1")) {
            value = true;
        } else if (valueStr.equals("false") || valueStr.equals("0")) {
            value = false;
        } else {
            Log.w(UA_LOG_TAG, "Invalid boolean value for " + key + ". Please check its respective dictionary. Defaulting to " + defValue);
            value = defValue;
        }

        return value;
    }

    /// <summary>
    /// Reads the tracker environment from the "UA_Environment" key of the init info dictionary.
    /// Falls back to Sandbox when the key is missing or its value is invalid.
    /// </summary>
    private static boolean SetEnvironment() {
        boolean success = true;
        // The value is reset to the default first, so a missing or invalid entry never leaves the
        // environment from an earlier run. Unlike the log level, a missing or invalid environment
        // makes Initialize return false.
        mEnvironment = mDefaultEnvironment;

        String environment = mInternalMasterDict.get("UA_Environment");

        if (environment == null) {
            success = false;
            Log.e(UA_LOG_TAG, "Environment not provided. Defaulting to Sandbox");
        } else if (!TryGetEnvironment(environment)) {
            success = false;
            Log.e(UA_LOG_TAG, "Environment value invalid. Defaulting to Sandbox");
        }

        return success;
    }

    private static void SetIDs(Context context) {
        // This overwrites any UA_AndroidID the caller put into the map.
        mInternalMasterDict.put("UA_AndroidID", Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
    }

    private static void SetLogLevel() {
        // A missing or invalid log level only logs a warning and does not make Initialize fail.
        mLogLevel = mDefaultLogLevel;
        String logLevel = mInternalMasterDict.get("UA_LogLevel");
        if (logLevel == null) {
            Log.w(UA_LOG_TAG, "Log level was not provided. Defaulting to info");
        } else if (!TryGetLogLevel(logLevel)) {
            Log.w(UA_LOG_TAG, "Log level value was invalid. Defaulting to info");
        }
    }

    private static boolean TryGetEnvironment(String environment) {
        boolean success = true;

        // Matching ignores case, so "production" and "PRODUCTION" both select Production. Any
        // other text falls back to Sandbox.
        if (environment.equalsIgnoreCase("Production")) {
            mEnvironment = TrackerEnvironment.Production;
        } else if (environment.equalsIgnoreCase("Sandbox")) {
            mEnvironment = TrackerEnvironment.Sandbox;
        } else {
            mEnvironment = TrackerEnvironment.Sandbox;
            success = false;
        }

        return success;
    }

    private static boolean TryGetLogLevel(String logLevel) {
        boolean success = true;

        // Matching ignores case. Unknown text, for example "Trace", falls back to Info and returns
        // false.
        if (logLevel.equalsIgnoreCase("Info")) {
            mLogLevel = TrackerLogLevel.Info;
        } else if (logLevel.equalsIgnoreCase("Error")) {
            mLogLevel = TrackerLogLevel.Error;
        } else if (logLevel.equalsIgnoreCase("Verbose")) {
            mLogLevel = TrackerLogLevel.Verbose;
        } else if (logLevel.equalsIgnoreCase("Debug")) {
            mLogLevel = TrackerLogLevel.Debug;
        } else if (logLevel.equalsIgnoreCase("Warning")) {
            mLogLevel = TrackerLogLevel.Warning;
        } else if (logLevel.equalsIgnoreCase("Assert")) {
            mLogLevel = TrackerLogLevel.Assert;
        } else {
            mLogLevel = TrackerLogLevel.Info;
            success = false;
        }

        return success;
    }

    /// <summary>
    /// Sends an event to Adjust and or HasOffers.
    /// </summary>
    /// <param name="eventName">Name of the event being sent. REQUIRED TO BE ADDED TO THE DICTIONARY THAT IS PASSED TO THE INITIALIZE METHOD!</param>
    /// <param name="currencyCode">OPTIONAL: The currency code of the in-game VC sold for RC.  Must be a ISO 4217 alphabetic code.</param>
    /// <param name="revenueAmount">OPTIONAL: The amount of currency given to the player in the event of the player logged.  Should be set to 0 if not used..</param>
    /// <param name="data">OPTIONAL: Extra data for the event. HasOffers receives at most the first five values.</param>
    /// <returns><c>true</c> if method was successful; otherwise, <c>false</c>.</returns>
    private static boolean TrackInternalEvent(String eventName, String currencyCode, Double revenueAmount, Parameter[] data) {
        boolean success = true;

        // Early exit on invalid params
        if (!initialized) {
            success = false;
            Log.e(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
        } else if (TextUtils.isEmpty(eventName)) {
            success = false;
            Log.e(UA_LOG_TAG, "TrackCustomEvent() call failed. Please provide a valid event name");
        } else {
            // Send HasOffers event
            if (mHasOffersEnabled) {
                MATEvent hasOffersEvent = new MATEvent(eventName);
                // Set revenue, if applicable
                if (!TextUtils.isEmpty(currencyCode) && revenueAmount != null && revenueAmount != 0) {
                    hasOffersEvent.withCurrencyCode(currencyCode);
                    hasOffersEvent.withRevenue(revenueAmount);
                }

                // Add event parameters
                // HasOffers can only take up to 5 params
                // so we use a switch statement that will
                // go though the list of params.
                if (data != null) {
                    // The cases fall through on purpose, and each one sets its own attribute
                    // before dropping into the next lower case. With three parameters, attributes
                    // 3, 2 and 1 are set. With seven, the default label falls into case 5, so
                    // HasOffers gets data[0] to data[4] and data[5] and data[6] are not sent to
                    // it. Adjust still receives all seven as callback parameters below.
                    switch (data.length) {
                        default:
                            // Send only the first five params

                        case 5:
                            hasOffersEvent.withAttribute5(data[4].value);
                        case 4:
                            hasOffersEvent.withAttribute4(data[3].value);
                        case 3:
                            hasOffersEvent.withAttribute3(data[2].value);
                        case 2:
                            hasOffersEvent.withAttribute2(data[1].value);
                        case 1:
                            hasOffersEvent.withAttribute1(data[0].value);
                        case 0:
                            break;
                    }
                }

                // Fire HasOffers event
                mHasOffersTracker.measureEvent(hasOffersEvent);
            }

            // Send event to Adjust tracker
            if (mAdjustEnabled) {
                // The token key comes from the event name. For example, "Purchase" looks up
                // "Adjust_PurchaseToken" and "LeveledUp" looks up "Adjust_LeveledUpToken". The
                // HasOffers event has already been sent by this point, so a false result here does
                // not mean that nothing was tracked.
                String tokenName = "Adjust_" + eventName + "Token";
                String adjustEventToken = mInternalMasterDict.get(tokenName);
                String errMsg;
                //token must be set in initInfo
                if (adjustEventToken == null) {
                    success = false;
                    errMsg = "TrackCustomEvent() call failed, "
                        + tokenName
                        + " not found in the initInfo dictionary passed to Initialize()";
                    Log.e(UA_LOG_TAG, errMsg);
                } else if (TextUtils.isEmpty(adjustEventToken)) {
                    success = false;
                    errMsg = "TrackCustomEvent() call failed, "
                        + tokenName
                        + " has an empty token in initInfo dictionary at Initialize()";
                    Log.e(UA_LOG_TAG, errMsg);
                } else {
                    // Create the event and append extra parameters to it as
                    // event name, ZID, game ID and Android ID. Set revenue for Adjust event, if applicable.
                    AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
                    // The fixed name and ID parameters are added before the caller's parameters.
                    adjustEvent = AppendAdjustParams(adjustEvent, eventName);
                    // The same revenue rule as for HasOffers applies here, so both trackers get
                    // the same revenue.
                    if (!TextUtils.isEmpty(currencyCode) && revenueAmount != null && revenueAmount != 0) {
                        adjustEvent.setRevenue(revenueAmount, currencyCode);
                    }

                    // Add event params if any
                    if (data != null) {
                        for (Parameter param : data) {
                            adjustEvent.addCallbackParameter(param.key, param.value);
                        }
                    }

                    // Fire Adjust event
                    mAdjustTracker.trackEvent(adjustEvent);
                }
            }
        }

        return success;
    }
}
