package com.meldelix.uawrap.UserAcquisition;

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
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.uawrap.UserAcquisition.classes.Parameter;
import com.meldelix.uawrap.UserAcquisition.enums.Registrar;
import com.meldelix.uawrap.UserAcquisition.enums.TrackerEnvironment;
import com.meldelix.uawrap.UserAcquisition.enums.TrackerLogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so one configuration and one set of tracker instances is shared by the
 * whole process.
 */
public final class Tracker
{
	/**
	 * These names serve twice: as the HasOffers event name, and as the middle of the Adjust token
	 * key. For example, LEVELED_UP looks up "Adjust_LeveledUpToken".
	 */
	private static final String APP_OPEN = "AppOpen";
	private static final String LEVELED_UP = "LeveledUp";
	private static final String GAME_UPDATED = "GameUpdated";
	private static final String REGISTRATION = "Registration";
	private static final String PURCHASE = "Purchase";
	private static final String TUTORIAL_COMPLETE = "TutorialComplete";
	private static final String FTUE_COMPLETE = "FTUEComplete";

	/**
	 * Sent as the UASDKVersion parameter on the AppOpen event fired at the end of Initialize.
	 */
	private static final String UA_SDK_VERSION = "android-0.9.9";
	private static final String UA_LOG_TAG = "UA_TRACKER";

	/**
	 * Passed as advertiser ID and conversion key to MobileAppTracker.init in HasOffersInit.
	 */
	private static final String HASOFFERS_AD_ID = "YOUR_HASOFFERS_ADVERTISER_ID";
	private static final String HASOFFERS_CONVERT_KEY = "YOUR_HASOFFERS_CONVERSION_KEY";

	/**
	 * Callback parameter keys used by the built-in events: newLevel for OnLeveledUp,
	 * tutorialIdentifier for OnTutorialCompleted, registrar for OnRegistration. Since each of
	 * these events carries one parameter, its value also becomes HasOffers attribute1.
	 */
	private static final String ADJUST_LEVELED_UP_LEVEL_KEY = "newLevel";
	private static final String ADJUST_EVENT_TUTORIAL_ID_KEY = "tutorialIdentifier";
	private static final String ADJUST_EVENT_REGISTRAR_KEY = "registrar";
	private static final String ADJUST_EVENT_UA_SDK_VERSION_KEY = "UASDKVersion";
	// These keys are added to every outbound Adjust event call.
	private static final String ADJUST_EVENT_NAME_KEY = "event_name";
	/**
	 * Filled by AppendAdjustParams from mZID, mGameId and mAndroidID.
	 */
	private static final String ADJUST_EVENT_ZID_KEY = "ZID";
	private static final String ADJUST_EVENT_GAME_ID_KEY = "gameID";
	private static final String ADJUST_EVENT_ANDROID_ID_KEY = "android_id";

	/**
	 * Both trackers start enabled. Initialize clears a flag when that tracker's init fails, and
	 * the setters refuse changes once initialized is true.
	 */
	private static boolean mAdjustEnabled = true;
	private static boolean mHasOffersEnabled = true;

	/**
	 * Set from Adjust's default instance in AdjustInit. It is kept across re-initialization, so a
	 * later AdjustInit re-enables it instead of building a new config.
	 */
	private static AdjustInstance mAdjustTracker = null;
	/**
	 * Written by the attribution-changed listener. GetInvitedPlayerId reads it only after
	 * mAdjustAttributionLoaded becomes true.
	 */
	private static AdjustAttribution mAdjustAttribution = null;
	private static boolean mAdjustAttributionLoaded = false;

	/**
	 * Check if Adjust is enabled.
	 * @return Current value of if Adjust tracking is enabled.
	 */
	public static boolean GetAdjustEnabled()
	{
		return (mAdjustEnabled);
	}

	/**
	 * Enables or disables Adjust tracking.
	 * !!! Cannot be changed after Initialize().
	 *
	 * @param aEnabled Bool to enable or disable the tracker
	 */
	public static void SetAdjustEnabled(final boolean aEnabled)
	{
		if (!initialized)
		{
			// Takes effect at the next Initialize, which reads this flag to decide whether to run
			// AdjustInit at all.
			mAdjustEnabled = aEnabled;
		}
		else
		{
			Log.e(UA_LOG_TAG, "You cannot enable/disable Adjust after initialization. Please call TearDown() first.");
		}
	}

	/**
	 * Check if HasOffers is enabled.
	 * @return Current value of if HasOffers tracking is enabled.
	 */
	public static boolean GetHasOffersEnabled()
	{
		return (mHasOffersEnabled);
	}

	/**
	 * Enables or disables HasOffers tracking.
	 * !!! Cannot be changed after Initialize().
	 *
	 * @param aEnabled Bool to enable or disable the tracker
	 */
	public static void SetHasOffersEnabled(final boolean aEnabled)
	{
		if (!initialized)
		{
			mHasOffersEnabled = aEnabled;
		}
		else
		{
			Log.e(UA_LOG_TAG, "You cannot enable/disable HasOffers after initialization. Please call TearDown() first.");
		}
	}

	/**
	 * The map passed to Initialize, kept by reference. SetIDs writes UA_AndroidID into it, so the
	 * caller's map must accept put and will afterwards hold that entry.
	 */
	private static Map<String, String> mInternalMasterDict;

	/**
	 * Cached IDs, filled lazily from the map whenever they are empty. Once set, later events reuse
	 * the cached value even if the map entry changes.
	 */
	private static String mZID;
	private static String mAndroidID;
	private static String mGameId;

	/**
	 * Assigned in HasOffersInit from MobileAppTracker.getInstance. Nothing here clears it when
	 * HasOffers is disabled, so trackAppWillOpenUrl can still reach it.
	 */
	private static MobileAppTracker mHasOffersTracker;

	/**
	 * Fallbacks for a missing or unrecognised UA_LogLevel or UA_Environment. SetLogLevel and
	 * SetEnvironment reset to these first, so a later Initialize does not inherit earlier values.
	 */
	private static final TrackerLogLevel mDefaultLogLevel = TrackerLogLevel.Info;
	private static TrackerLogLevel mLogLevel = mDefaultLogLevel;
	private static final TrackerEnvironment mDefaultEnvironment = TrackerEnvironment.Sandbox;
	private static TrackerEnvironment mEnvironment = mDefaultEnvironment;

	/**
	 * Set to true at the end of Initialize even when success is false. It gates the enable
	 * setters, the lifecycle calls and TrackInternalEvent.
	 */
	private static boolean initialized = false;

	/**
	 * Static initialization of HasOffers, then Adjust
	 *
	 * @param aContext  Context for the initialization
	 * @param initInfo Dictionary of all keys and initialization values for the Tracker
	 * @return If initialization was successful
	 */
	public static boolean Initialize(final Context aContext, final Map<String, String> initInfo) throws IllegalArgumentException
	{
		// A failing step flips success to false, but the remaining steps still run, so a missing
		// key or environment does not stop the trackers from starting. The return value only
		// reports whether every step went through.
		boolean success = true;

		// Null arguments throw, whereas a repeated call only logs and returns false.
		if (aContext == null)
		{
			throw new IllegalArgumentException("Context must not be null");
		}

		if (initInfo == null)
		{
			throw new IllegalArgumentException("initInfo must not be null");
		}

		if (initialized)
		{
			final String oops = "Initialization failed. Please call TearDown() before trying to initialize the tracker again";

			Log.e(UA_LOG_TAG, oops);

			return (false);
		}

		// Must be assigned before CheckKeys and the init helpers below, which all read this field.
		mInternalMasterDict = initInfo;

		// UA_ZID and UA_GameID must be present and non-empty. Their absence fails the result but
		// leaves the tracker setup untouched.
		if (!CheckKeys("UA_ZID", "UA_GameID"))
		{
			success = false;
		}

		// Log level and environment are set before AdjustInit, which converts both into Adjust
		// config values. An unknown log level only warns, while a missing or unknown environment
		// counts as a failure.
		SetLogLevel();

		if (!SetEnvironment())
		{
			success = false;
		}

		// HasOffers is brought up before Adjust. A failure here clears its enable flag, so
		// TrackInternalEvent then skips it.
		if (mHasOffersEnabled)
		{
			if (!HasOffersInit(aContext))
			{
				Log.e(UA_LOG_TAG, "Has Offers failed to initialize");
				mHasOffersEnabled = false;
				success = false;
			}
		}

		// When AdjustInit fails, mAdjustEnabled is cleared, so later events go only to HasOffers
		// and no Adjust token is looked up.
		if (mAdjustEnabled)
		{
			if (!AdjustInit(aContext))
			{
				Log.e(UA_LOG_TAG, "Adjust failed to initialize");
				mAdjustEnabled = false;
				success = false;
			}
		}



		if (success)
		{
			Log.i(UA_LOG_TAG, "Initialization successful");
		}

		// Must precede the AppOpen event, because TrackInternalEvent returns false without
		// tracking while initialized is false.
		initialized = true;

		// Runs before AppOpen, so UA_AndroidID is already in the map when AppendAdjustParams fills
		// the android_id parameter of that first event.
		SetIDs(aContext);

		final Parameter parameters[] = new Parameter[1];
		parameters[0] = new Parameter(ADJUST_EVENT_UA_SDK_VERSION_KEY, UA_SDK_VERSION);
		// The result is ignored. With Adjust enabled, this event needs an "Adjust_AppOpenToken"
		// entry, which AdjustInit does not check; without it the Adjust side logs an error and
		// sends nothing.
		TrackInternalEvent(APP_OPEN, null, 0.0, parameters);

		return (success);
	}


	/**
	 * Initializes the tracker from a string of "key,value;" pairs
	 */
	public static boolean Initialize(Context aContext, String aDictionary)
	{
		// Parses into a fresh map and delegates to the map overload. A null string throws
		// NullPointerException at data.length().
		final Map<String, String> initDict = new HashMap<String, String>();

		String data = aDictionary;
		int offset = 0;
		int temp = 0;
		String pair = null;
		String key = null;
		String value = null;
		int i = 0;

		// Each pass takes the text from offset up to the next ';'. For "UA_ZID,abc;UA_GameID,7;"
		// the first pass finds i = 10 and pair "UA_ZID,abc", giving key "UA_ZID" and value "abc".
		// Offset then becomes 11, which yields "UA_GameID,7". A final pair with no ';' after it is
		// dropped.
		for (offset = 0, temp = 0; offset < data.length(); offset = temp + 1)
		{
			i = data.indexOf(";", offset);

			// Stops when no ';' remains after offset (i is -1). It also stops when the string
			// begins with ';', since i is then 0 on the first pass.
			if ((offset < 0) || (i <= 0))
			{
				break;
			}

			pair = data.substring(offset, i);

			if (!TextUtils.isEmpty(pair))
			{
				// Splits at the first comma only, so "k,a,b" yields key "k" and value "a,b". Pairs
				// without a comma, or with an empty key or value, are skipped, and a repeated key
				// keeps its last value.
				int comma = pair.indexOf(",");

				if (comma >= 0)
				{
					key = pair.substring(0, comma);
					value = pair.substring(comma + 1);

					if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value)))
					{
						initDict.put(key, value);
					}
				}
			}
			// The loop header then sets offset to i + 1, stepping past the ';'.
			temp = i;
		}


		return (Initialize(aContext, initDict));
	}

	/**
	 * Pauses the Adjust session
	 * @return If successful
	 */
	public static boolean OnActivityPause()
	{
		// Warns and returns false instead of throwing when Initialize has not run.
		if (!initialized)
		{
			Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
			return (false);
		}

		// Only Adjust gets a pause call; HasOffers is not told about pauses.
		if (mAdjustEnabled)
		{
			safedk_AdjustInstance_onPause(mAdjustTracker);
		}

		Log.i(UA_LOG_TAG, "OnApplicationPaused() call successful.");

		return (true);
	}

	/**
	 * Measures a HasOffers session and resumes the Adjust session
	 * @return If successful
	 */
	public static boolean OnActivityResume()
	{
		if (!initialized)
		{
			Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
			return false;
		}

		// HasOffers counts a session on every resume, on top of the one measureSession call made
		// in HasOffersInit.
		if (mHasOffersEnabled)
		{
			safedk_MobileAppTracker_measureSession(mHasOffersTracker);
		}

		if (mAdjustEnabled)
		{
			// Pairs with onPause in OnActivityPause; AdjustInit already resumed the instance once
			// at creation.
			safedk_AdjustInstance_onResume(mAdjustTracker);
		}

		Log.i(UA_LOG_TAG, "OnApplicationResume() call successful.");

		return (true);
	}

	/**
	 * Forwards the launching activity's deep link to both SDKs. Unlike the other public calls, it
	 * checks neither initialized nor the enable flags; it acts on whichever tracker instance
	 * exists. It returns true whenever the activity is non-null.
	 */
	public static boolean trackAppWillOpenUrl(final Activity aLaunchActivity) throws IllegalArgumentException
	{
		if (aLaunchActivity == null)
		{
			throw new IllegalArgumentException("Launch activity should not be null");
		}

		boolean success = true;

		if (mHasOffersTracker != null)
		{
			safedk_MobileAppTracker_setReferralSources(mHasOffersTracker, aLaunchActivity);
		}
		if (mAdjustTracker != null)
		{
			final Intent intent = aLaunchActivity.getIntent();
			// With a null intent, the helper returns DexBridge's empty Uri object instead of
			// calling getData.
			final Uri uri = safedk_Intent_getData(intent);
			safedk_AdjustInstance_appWillOpenUrl(mAdjustTracker, uri);
		}


		return (success);
	}

	/**
	 * Method that is triggered when FTUE is completed
	 * @return If successful
	 */
	public static boolean OnFTUECompleted()
	{
		// This and the other On* event methods share one shape: build at most one parameter, call
		// TrackInternalEvent with no currency and zero revenue so no revenue is attached, then log
		// and return the outcome.
		boolean success = true;

		// With Adjust enabled, this needs "Adjust_FTUECompleteToken" in the map. AdjustInit does
		// not require that entry, so a missing one only shows up here as a false result.
		if (TrackInternalEvent(FTUE_COMPLETE, null, 0.0, null))
		{
			Log.i(UA_LOG_TAG, "OnFTUECompleted() call successful.");
		}
		else
		{
			success = false;
			Log.e(UA_LOG_TAG, "OnFTUECompleted() call failed.");
		}

		return (success);
	}

	/**
	 * Method that is triggered when a specific tutorial is completed
	 * @param tutorialId Identifier for which tutorial was completed
	 * @return If successful
	 */
	public static boolean OnTutorialCompleted(final String tutorialId) throws IllegalArgumentException
	{
		// A null or empty ID throws instead of returning false, since TextUtils.isEmpty treats
		// both as empty.
		if (TextUtils.isEmpty(tutorialId))
		{

			throw new IllegalArgumentException("Tutorial id cannot by empty");
		}
		boolean success = true;

		final Parameter parameters[] = new Parameter[1];

		parameters[0] = new Parameter(ADJUST_EVENT_TUTORIAL_ID_KEY, tutorialId);

		if (TrackInternalEvent(TUTORIAL_COMPLETE, null, 0.0, parameters))
		{
			Log.i(UA_LOG_TAG, "OnTutorialCompleted() call successful.");
		}
		else
		{
			success = false;
			Log.e(UA_LOG_TAG, "OnTutorialCompleted() call failed.");
		}

		return (success);
	}

	/**
	 * Tracks the player level in the parameter string
	 * @param aPlayerLevel String representation of the player level
	 * @return If successful
	 */
	public static boolean OnLeveledUp(final String aPlayerLevel)
	{
		boolean success = true;

		final Parameter parameters[] = new Parameter[1];
		// aPlayerLevel is not validated here, unlike the tutorial ID and the registrar.
		parameters[0] = new Parameter(ADJUST_LEVELED_UP_LEVEL_KEY, aPlayerLevel);

		if (TrackInternalEvent(LEVELED_UP, null, 0.0, parameters))
		{
			Log.i(UA_LOG_TAG, "OnLeveledUp() call successful.");
		}
		else
		{
			success = false;

			Log.e(UA_LOG_TAG, "OnLeveledUp() call failed.");
		}

		return (success);
	}

	/**
	 * When game is updated
	 * @return  If successful
	 */
	public static boolean OnGameUpdated()
	{
		boolean success = true;

		if (TrackInternalEvent(GAME_UPDATED, null, 0.0, null))
		{
			Log.i(UA_LOG_TAG, "OnGameUpdated() call successful.");
		}
		else
		{
			success = false;
			Log.e(UA_LOG_TAG, "OnGameUpdated() call failed.");
		}

		return (success);
	}

	/**
	 * When player registers for the game
	 * @param aRegistrar How the player registered
	 * @return If successful
	 */
	public static boolean OnRegistration(final Registrar aRegistrar) throws IllegalArgumentException
	{
		if (aRegistrar == null)
		{
			throw new IllegalArgumentException("Registrar cannot be null");
		}
		boolean success = true;

		final Parameter parameters[] = new Parameter[1];

		// Whatever Registrar.toString returns becomes the registrar value sent to both trackers.
		parameters[0] = new Parameter(ADJUST_EVENT_REGISTRAR_KEY, aRegistrar.toString());

		if (TrackInternalEvent(REGISTRATION, null, 0.0, parameters))
		{
			Log.i(UA_LOG_TAG, "OnRegistration() call successful.");
		}
		else
		{
			success = false;
			Log.e(UA_LOG_TAG, "OnRegistration() call failed.");
		}

		return (success);
	}

	/**
	 * Track a purchase
	 * @param aCurrency The currency code associated with the purchase
	 * @param aRevenue Revenue amount of the purchase, must be greater than 0
	 * @return If successful
	 */
	public static boolean TrackPurchase(final String aCurrency, final double aRevenue) throws IllegalArgumentException
	{
		if (TextUtils.isEmpty(aCurrency))
		{
			throw new IllegalArgumentException("Currency cannot by empty");
		}
		// Revenue must be strictly positive, so 0.0 and negative amounts throw before anything is
		// tracked.
		if (aRevenue <= 0)
		{
			throw new IllegalArgumentException("Invaild revenue amount");
		}



		// With a non-empty currency and positive revenue, TrackInternalEvent attaches revenue to
		// both the HasOffers and the Adjust event. The Adjust token comes from
		// "Adjust_PurchaseToken", which AdjustInit requires.
		if (TrackInternalEvent(PURCHASE, aCurrency, aRevenue, null))
		{
			Log.i(UA_LOG_TAG, "TrackPurchase() call successful.");
			return (true);
		}
		else
		{
			Log.e(UA_LOG_TAG, "TrackPurchase() call failed.");
			return (false);
		}
	}

	/**
	 * Track a custom event
	 * @param aEventName The name of the event the developer provided in their custom event
	 * @param aCurrency Optional: If the event was a purchase, the currency it was purchased in
	 * @param aRevenue The amount of revenue the event generated
	 * @param aParameters Optional: An array of key/value parameters
	 * @return If successful
	 */
	public static boolean TrackCustomEvent(final String aEventName, final String aCurrency, final Double aRevenue,
															final Parameter[] aParameters) throws IllegalArgumentException
	{
		// The event name also selects the Adjust token, so a custom event "Boss" needs an
		// "Adjust_BossToken" entry. A null aRevenue is accepted and simply means no revenue is
		// attached.
		if (TextUtils.isEmpty(aEventName))
		{
			throw new IllegalArgumentException("Event name cannot be empty");
		}

		if (TrackInternalEvent(aEventName, aCurrency, aRevenue, aParameters))
		{
			Log.i(UA_LOG_TAG, "TrackCustomEvent() call successful");

			return (true);
		}
		else
		{
			Log.e(UA_LOG_TAG, "TrackCustomEvent() call failed");

			return (false);
		}
	}

	/**
	 * Appends custom params to Adjust events.
	 * @param aAdjustEvent Adjust event to append custom params to
	 * @param eventName Name of the event being tracked
	 * @return The Adjust event with the appended parameters
	 */
	private static AdjustEvent AppendAdjustParams(final AdjustEvent aAdjustEvent, final String eventName)
	{


		// Adds the standard callback parameters to the given event in place and returns that same
		// object.
		AdjustEvent adjustEvent = aAdjustEvent;

		// append event name
		safedk_AdjustEvent_addCallbackParameter(adjustEvent, ADJUST_EVENT_NAME_KEY, eventName);

		// append ZID
		if (TextUtils.isEmpty(mZID))
		{
			// The ZID is cached on first use and added only when non-empty. By contrast, gameID
			// and android_id below are added even if their lookup gave null.
			mZID = mInternalMasterDict.get("UA_ZID");
		}
		if (!TextUtils.isEmpty(mZID))
		{
			safedk_AdjustEvent_addCallbackParameter(adjustEvent, ADJUST_EVENT_ZID_KEY, mZID);
		}

		// append game ID
		if (TextUtils.isEmpty(mGameId))
		{
			// When Initialize reported success, UA_GameID was checked to be non-empty, so this
			// lookup then yields a value.
			mGameId = mInternalMasterDict.get("UA_GameID");
		}

		safedk_AdjustEvent_addCallbackParameter(adjustEvent, ADJUST_EVENT_GAME_ID_KEY, mGameId);

		// append android ID
		if (TextUtils.isEmpty(mAndroidID))
		{
			// UA_AndroidID comes from SetIDs, which runs after the trackers start but before the
			// first tracked event.
			mAndroidID = mInternalMasterDict.get("UA_AndroidID");
		}

		safedk_AdjustEvent_addCallbackParameter(adjustEvent, ADJUST_EVENT_ANDROID_ID_KEY, mAndroidID);

		return (adjustEvent);
	}

	/**
	 * Ensures that the initialization map has all of the required keys with non-empty values
	 * @param aKeys List of Keys to check for
	 * @return If successful
	 */
	private static boolean CheckKeys(final String... aKeys)
	{
		// Checks every key rather than stopping at the first miss, so each missing key gets its
		// own log line. A null value triggers both messages, while an empty string triggers only
		// the second.
		boolean success = true;

		for (final String key : aKeys)
		{
			final String optionalValue = mInternalMasterDict.get(key);
			if (optionalValue == null)
			{
				String error = "Tracker failed to initialize: " + key
									 + " not found in its respective dictionary";

				Log.e(UA_LOG_TAG, error);

				success = false;
			}
			if (TextUtils.isEmpty(optionalValue))
			{
				final String error = "Tracker failed to initialize: " + key
										   + " was null or empty";

				Log.e(UA_LOG_TAG, error);

				success = false;
			}
		}
		return (success);
	}

	/**
	 * Maps the wrapper's environment enum to the string Adjust's config expects. Any constant
	 * other than Sandbox or Production throws UnsupportedOperationException, which propagates out
	 * of Initialize.
	 */
	private static String GetAdjustEnvironment(final TrackerEnvironment aEnvironment) throws UnsupportedOperationException
	{
		String adjustEnvironment;

		switch (aEnvironment)
		{
			case Sandbox:
			{
				adjustEnvironment = "sandbox";
			}
			break;
			case Production:
			{
				adjustEnvironment = "production";
			}
			break;

			default:
				throw new UnsupportedOperationException("Internal environment conversion to Adjust failed");
		}
		return (adjustEnvironment);
	}

	/**
	 * Builds no Adjust config when a required token is missing. An existing instance, however, is
	 * re-enabled regardless of those checks, and the result can still be false.
	 */
	private static boolean AdjustInit(final Context aContext)
	{
		Log.e(UA_LOG_TAG, "Context : " + aContext.toString());

		boolean success = true;

		final String adjustToken = mInternalMasterDict.get("Adjust_AppToken");
		// Only a null app token fails here; an empty string passes this check and goes on to
		// AdjustConfig.
		if (adjustToken == null)
		{
			Log.e(UA_LOG_TAG, "Adjust Failed to initialize: Adjust_AppToken not found in Initialization Map");

			success = false;
		}

		// These four tokens are required up front. Other event tokens, such as AppOpen, LeveledUp
		// or FTUEComplete, are only looked up when their event is tracked.
		if (!CheckKeys("Adjust_PurchaseToken", "Adjust_TutorialCompleteToken", "Adjust_RegistrationToken",
							 "Adjust_GameUpdatedToken"))
		{
			success = false;
		}

		if (mAdjustTracker != null)
		{
			safedk_AdjustInstance_setEnabled(mAdjustTracker, true);
			Log.i(UA_LOG_TAG, "Adjust instance found, it has been re-enabled");
		}
		else
		{
			if (success)
			{
				// Both conversions use the values SetLogLevel and SetEnvironment stored earlier in
				// Initialize, which is why those steps run first.
				final LogLevel aLogLevel = GetAdjustLogLevel(mLogLevel);
				final String aEnvironment = GetAdjustEnvironment(mEnvironment);

				final AdjustConfig aConfig = safedk_AdjustConfig_init(aContext, adjustToken, aEnvironment);

				safedk_AdjustConfig_setLogLevel(aConfig, aLogLevel);

				// Reads "Adjust_EventBuffering" from the map; buffering stays off unless the entry
				// says true or 1.
				final boolean enableEventBuffering = GetBoolValue("Adjust_EventBuffering", false);
				safedk_AdjustConfig_setEventBufferingEnabled(aConfig, enableEventBuffering);

				// The listener stores each attribution Adjust reports so that GetInvitedPlayerId
				// can read its click label.
				safedk_AdjustConfig_setOnAttributionChangedListener(aConfig, new OnAttributionChangedListener()
				{
					@Override
					public void onAttributionChanged(AdjustAttribution attribution)
					{
						setAdjustAttribution(attribution);
					}
				});

				// The config goes to onCreate first; mAdjustTracker then holds the default
				// instance that this call has just configured.
				safedk_Adjust_onCreate(aConfig);
				mAdjustTracker = safedk_Adjust_getDefaultInstance();
				// onResume also called in OnActivityResume
				safedk_AdjustInstance_onResume(mAdjustTracker);

			}
			else
			{
				success = false;
			}
		}

		return (success);
	}

	/**
	 * One-to-one mapping from the wrapper's log levels to Adjust's. An unmapped constant throws
	 * UnsupportedOperationException.
	 */
	private static LogLevel GetAdjustLogLevel(final TrackerLogLevel aLogLevel) throws UnsupportedOperationException
	{
		LogLevel adjustLogLevel;

		switch (aLogLevel)
		{
			case Verbose:
				adjustLogLevel = safedk_getSField_LogLevel_VERBOSE();
				break;
			case Debug:
				adjustLogLevel = safedk_getSField_LogLevel_DEBUG();
				break;
			case Info:
				adjustLogLevel = safedk_getSField_LogLevel_INFO();
				break;
			case Warning:
				adjustLogLevel = safedk_getSField_LogLevel_WARN();
				break;
			case Error:
				adjustLogLevel = safedk_getSField_LogLevel_ERROR();
				break;
			case Assert:
				adjustLogLevel = safedk_getSField_LogLevel_ASSERT();
				break;

			default:
				throw new UnsupportedOperationException("Internal log conversion to Adjust failed");
		}
		return (adjustLogLevel);
	}

	/**
	 * Parses a map entry case-insensitively: "true" or "1" give true, and "false" or "0" give
	 * false. So "TRUE" gives true, while "yes" warns and returns aDefaultValue. A missing key also
	 * returns the default.
	 */
	private static boolean GetBoolValue(final String aName, final boolean aDefaultValue)
	{
		boolean GetAdjustLogLevelEnable = aDefaultValue;

		String boolValue = mInternalMasterDict.get(aName);

		if (boolValue == null)
		{
			Log.w(UA_LOG_TAG, aName + " not found in its respective dictionary. Defaulting to " + GetAdjustLogLevelEnable);
		}
		else
		{
			boolValue = boolValue.toLowerCase();

			if ((boolValue.equals("true")) || (boolValue.equals("1")))
			{
				GetAdjustLogLevelEnable = true;
			}
			else if ((boolValue.equals("false")) || (boolValue.equals("0")))
			{
				GetAdjustLogLevelEnable = false;
			}
			else
			{
				Log.w(UA_LOG_TAG, "Invalid boolean value for " + aName + ". Please check its respective dictionary. Defaulting to " + aDefaultValue);
			}
		}
		return (GetAdjustLogLevelEnable);
	}

	/**
	 * Starts MobileAppTracker, sets the user and Android IDs, and counts an initial session. It
	 * returns true once those calls complete; any exception from them propagates out of
	 * Initialize.
	 */
	private static boolean HasOffersInit(final Context aContext)
	{
		Log.i(UA_LOG_TAG, "init HO");
		safedk_MobileAppTracker_init(aContext, HASOFFERS_AD_ID, HASOFFERS_CONVERT_KEY);
		mHasOffersTracker = safedk_MobileAppTracker_getInstance();

		{
			// Shares the lazily cached mZID with AppendAdjustParams, so whichever runs first fills
			// it from the map.
			if (TextUtils.isEmpty(mZID))
			{
				mZID = mInternalMasterDict.get("UA_ZID");
			}
			if (!TextUtils.isEmpty(mZID))
			{
				safedk_MobileAppTracker_setUserId(mHasOffersTracker, mZID);
			}
			// This local shadows the field of the same name, so the field is not set here. The
			// Adjust side gets the ID from the UA_AndroidID map entry instead.
			final String mAndroidID = Settings.Secure.getString(aContext.getContentResolver(), "android_id");
			safedk_MobileAppTracker_setAndroidId(mHasOffersTracker, mAndroidID);
			safedk_MobileAppTracker_measureSession(mHasOffersTracker);
		}
		Log.i(UA_LOG_TAG, "inited");

		return (true);
	}

	/**
	 * Stores the device's Settings.Secure android_id under UA_AndroidID, replacing any value the
	 * caller supplied.
	 */
	private static void SetIDs(final Context aContext)
	{
		mInternalMasterDict.put("UA_AndroidID", Settings.Secure.getString(aContext.getContentResolver(), "android_id"));
	}

	private static void SetLogLevel()
	{
		// Resets first, so a missing or unrecognised UA_LogLevel ends at Info. This step never
		// fails Initialize.
		mLogLevel = mDefaultLogLevel;
		final String logLevelText = mInternalMasterDict.get("UA_LogLevel");
		if (logLevelText == null)
		{
			Log.w(UA_LOG_TAG, "Log level was not provided. Defaulting to info");
		}
		else
		{
			if (!TryGetLogLevel(logLevelText))
			{
				Log.w(UA_LOG_TAG, "Log level value was invalid. Defaulting to info");
			}
		}
	}

	private static boolean SetEnvironment()
	{
		// Unlike the log level, a missing or unrecognised UA_Environment makes Initialize report
		// failure. Sandbox is still used, and the trackers still start.
		mEnvironment = mDefaultEnvironment;
		final String environmentText = mInternalMasterDict.get("UA_Environment");
		if (environmentText == null)
		{
			Log.e(UA_LOG_TAG, "Environment not provided. Defaulting to Sandbox");
			return (false);
		}
		else
		{
			if (!TryGetEnvironment(environmentText))
			{
				Log.e(UA_LOG_TAG, "Environment value invalid. Defaulting to Sandbox");
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Matches the full level name, ignoring case. So "debug" gives Debug, while "Warn" does not
	 * match "Warning" and falls back to Info with false.
	 */
	private static boolean TryGetLogLevel(final String aLogString)
	{
		boolean success;

		if (aLogString.equalsIgnoreCase("Info"))
		{
			mLogLevel = TrackerLogLevel.Info;
			success = true;
		}
		else if (aLogString.equalsIgnoreCase("Error"))
		{
			mLogLevel = TrackerLogLevel.Error;
			success = true;
		}
		else if (aLogString.equalsIgnoreCase("Verbose"))
		{
			mLogLevel = TrackerLogLevel.Verbose;
			success = true;
		}
		else if (aLogString.equalsIgnoreCase("Debug"))
		{
			mLogLevel = TrackerLogLevel.Debug;
			success = true;
		}
		else if (aLogString.equalsIgnoreCase("Warning"))
		{
			mLogLevel = TrackerLogLevel.Warning;
			success = true;
		}
		else if (aLogString.equalsIgnoreCase("Assert"))
		{
			mLogLevel = TrackerLogLevel.Assert;
			success = true;
		}
		else
		{
			mLogLevel = TrackerLogLevel.Info;
			success = false;
		}

		return (success);
	}

	/**
	 * Accepts "Production" or "Sandbox" in any case; anything else selects Sandbox and returns
	 * false.
	 */
	private static boolean TryGetEnvironment(final String aEnvironmentString)
	{
		boolean success;

		if (aEnvironmentString.equalsIgnoreCase("Production"))
		{
			mEnvironment = TrackerEnvironment.Production;
			success = true;
		}
		else if (aEnvironmentString.equalsIgnoreCase("Sandbox"))
		{
			mEnvironment = TrackerEnvironment.Sandbox;
			success = true;
		}
		else
		{
			mEnvironment = TrackerEnvironment.Sandbox;
			success = false;
		}

		return (success);
	}

	/**
	 * Internally tracks the given event, adds extra parameters to adjust events
	 * @param aEventName Name of event to track
	 * @param aCurrency Optional: Currency involved in the event
	 * @param aRevenue Revenue involved in the event
	 * @param aParameters Optional: An array of key/value parameters
	 * @return If successful
	 */
	private static boolean TrackInternalEvent(final String aEventName, final String aCurrency, final Double aRevenue,
											 final Parameter[] aParameters)
	{
		// success is not changed below; every failure path returns false directly.
		boolean success = true;

		if (!initialized)
		{
			final String error = "Tracker not initialized. Please call Tracker.Initialize() method before other methods.";

			Log.e(UA_LOG_TAG, error);
			return (false);
		}

		if (TextUtils.isEmpty(aEventName))
		{
			final String error = "TrackCustomEvent() call failed. Please provide a valid event name";

			Log.e(UA_LOG_TAG, error);
			return (false);
		}

		// HasOffers is measured before the Adjust token is checked. So an event with a missing
		// Adjust token still reaches HasOffers, even though the method returns false.
		if (mHasOffersEnabled)
		{
			final MATEvent matEvent = safedk_MATEvent_init(aEventName);

			// Revenue is attached only with a non-empty currency and a non-null, non-zero amount.
			// The On* events pass 0.0 and a null currency, so they carry none.
			if (!TextUtils.isEmpty(aCurrency) && (aRevenue != null) && (aRevenue != 0.0))
			{
				safedk_MATEvent_withCurrencyCode(matEvent, aCurrency);
				safedk_MATEvent_withRevenue(matEvent, aRevenue);
			}

			if (aParameters != null)
			{
				// only the first five parameter values fit into HasOffers attributes
				switch (aParameters.length)
				{
					// Cases fall through with no break. With 3 parameters, execution enters at
					// case 3 and sets attributes 3, 2 and 1 from indexes 2, 1 and 0; with 7
					// parameters, only indexes 0 to 4 are read.
					default: // 5 or more
						safedk_MATEvent_withAttribute5(matEvent, aParameters[4].value);
					case 4:
						safedk_MATEvent_withAttribute4(matEvent, aParameters[3].value);
					case 3:
						safedk_MATEvent_withAttribute3(matEvent, aParameters[2].value);
					case 2:
						safedk_MATEvent_withAttribute2(matEvent, aParameters[1].value);
					case 1:
						safedk_MATEvent_withAttribute1(matEvent, aParameters[0].value);
					case 0:
						break;
				}
			}

			// call measure event on ho inst
			safedk_MobileAppTracker_measureEvent(mHasOffersTracker, matEvent);
		}

		if (mAdjustEnabled)
		{
			// The key is built from the event name, so "Purchase" becomes "Adjust_PurchaseToken".
			// Missing and empty entries get separate messages, and both return false without
			// sending anything to Adjust.
			final String adjustToken = mInternalMasterDict.get("Adjust_" + aEventName + "Token");
			if (adjustToken == null)
			{
				final String error = "TrackCustomEvent() call failed, Adjust_" + aEventName
											 + "Token not found in the initInfo dictionary passed to Initialize()";

				Log.e(UA_LOG_TAG, error);

				return (false);
			}

			if (TextUtils.isEmpty(adjustToken))
			{
				final String error = "TrackCustomEvent() call failed, Adjust_" + aEventName
											 + "Token has an empty token in initInfo dictionary at Initialize()";

				Log.e(UA_LOG_TAG, error);

				return (false);
			}

			{
				// If DexBridge reports Adjust disabled, this helper returns null. Every later
				// helper call on that event is then skipped by the same check.
				AdjustEvent adjustEvent = safedk_AdjustEvent_init(adjustToken);
				// append adjust default values
				adjustEvent = AppendAdjustParams(adjustEvent, aEventName);

				// Same revenue rule as for HasOffers; note that AdjustEvent.setRevenue takes the
				// amount before the currency.
				if (!TextUtils.isEmpty(aCurrency) && (aRevenue != null) && (aRevenue != 0.0))
				{
					safedk_AdjustEvent_setRevenue(adjustEvent, aRevenue, aCurrency);
				}

				if (aParameters != null)
				{
					// Unlike HasOffers, Adjust receives every caller parameter as a callback
					// parameter. These are added after the standard ones from AppendAdjustParams.
					for (final Parameter parameter : aParameters)
					{
						safedk_AdjustEvent_addCallbackParameter(adjustEvent, parameter.key, parameter.value);
					}
				}

				safedk_AdjustInstance_trackEvent(mAdjustTracker, adjustEvent);
			}
		}


		return (success);
	}

	/**
	 * Runs from the listener registered in AdjustInit; each new attribution replaces the previous
	 * one.
	 */
	private static void setAdjustAttribution(final AdjustAttribution aAttribution)
	{
		Log.i(UA_LOG_TAG, "setAdjustAttribution trackername: " + safedk_getField_String_trackerName(aAttribution));
		mAdjustAttribution = aAttribution;
		mAdjustAttributionLoaded = true;
	}

	/**
	 * Method that returns the player Id of the player who invited the current player
	 * @return Click label of the Adjust attribution, or an empty string if no attribution was received
	 */
	public static String GetInvitedPlayerId()
	{
		String pid = "";

		// Before the first attribution callback the result stays the empty string. After it, the
		// result is the clickLabel field of the latest attribution.
		if (mAdjustAttributionLoaded)
		{
			pid = safedk_getField_String_clickLabel(mAdjustAttribution);
		}


		return (pid);
	}
    /**
     * Like the other safedk_ helpers: logs the call via Logger.d, runs the SDK call only when
     * DexBridge.isSDKEnabled reports its package enabled, and times it with StartTimeStats. With
     * Adjust off this returns null, and AdjustInit's config setters skip that null by the same
     * check.
     */
    public static AdjustConfig safedk_AdjustConfig_init(Context context, String str, String str2){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustConfig;-><init>(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustConfig;-><init>(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V");
            AdjustConfig adjustConfig = new AdjustConfig(context, str, str2);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustConfig;-><init>(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V");
            return adjustConfig;
        }
        return null;
    }

    /**
     * Takes a Boolean; the boolean from GetBoolValue is autoboxed at the call site.
     */
    public static void safedk_AdjustConfig_setEventBufferingEnabled(AdjustConfig adjustConfig, Boolean bool){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustConfig;->setEventBufferingEnabled(Ljava/lang/Boolean;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustConfig;->setEventBufferingEnabled(Ljava/lang/Boolean;)V");
            adjustConfig.setEventBufferingEnabled(bool);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustConfig;->setEventBufferingEnabled(Ljava/lang/Boolean;)V");
        }
    }

    public static void safedk_AdjustConfig_setLogLevel(AdjustConfig adjustConfig, LogLevel logLevel){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustConfig;->setLogLevel(Lcom/adjust/sdk/LogLevel;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustConfig;->setLogLevel(Lcom/adjust/sdk/LogLevel;)V");
            adjustConfig.setLogLevel(logLevel);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustConfig;->setLogLevel(Lcom/adjust/sdk/LogLevel;)V");
        }
    }

    public static void safedk_AdjustConfig_setOnAttributionChangedListener(AdjustConfig adjustConfig, OnAttributionChangedListener onAttributionChangedListener){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustConfig;->setOnAttributionChangedListener(Lcom/adjust/sdk/OnAttributionChangedListener;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustConfig;->setOnAttributionChangedListener(Lcom/adjust/sdk/OnAttributionChangedListener;)V");
            adjustConfig.setOnAttributionChangedListener(onAttributionChangedListener);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustConfig;->setOnAttributionChangedListener(Lcom/adjust/sdk/OnAttributionChangedListener;)V");
        }
    }

    /**
     * Used for both the standard keys and the caller's parameters. With Adjust disabled, the
     * parameter is dropped without any error.
     */
    public static void safedk_AdjustEvent_addCallbackParameter(AdjustEvent adjustEvent, String str, String str2){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustEvent;->addCallbackParameter(Ljava/lang/String;Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustEvent;->addCallbackParameter(Ljava/lang/String;Ljava/lang/String;)V");
            adjustEvent.addCallbackParameter(str, str2);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustEvent;->addCallbackParameter(Ljava/lang/String;Ljava/lang/String;)V");
        }
    }

    /**
     * Returns null when Adjust is disabled. TrackInternalEvent passes that null along, and each
     * later helper skips it by the same check.
     */
    public static AdjustEvent safedk_AdjustEvent_init(String str){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustEvent;-><init>(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustEvent;-><init>(Ljava/lang/String;)V");
            AdjustEvent adjustEvent = new AdjustEvent(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustEvent;-><init>(Ljava/lang/String;)V");
            return adjustEvent;
        }
        return null;
    }

    /**
     * Takes a primitive double. The caller's null check on aRevenue comes before this call, so the
     * unboxing has a value.
     */
    public static void safedk_AdjustEvent_setRevenue(AdjustEvent adjustEvent, double d, String str){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustEvent;->setRevenue(DLjava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustEvent;->setRevenue(DLjava/lang/String;)V");
            adjustEvent.setRevenue(d, str);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustEvent;->setRevenue(DLjava/lang/String;)V");
        }
    }

    public static void safedk_AdjustInstance_appWillOpenUrl(AdjustInstance adjustInstance, Uri uri){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustInstance;->appWillOpenUrl(Landroid/net/Uri;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustInstance;->appWillOpenUrl(Landroid/net/Uri;)V");
            adjustInstance.appWillOpenUrl(uri);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustInstance;->appWillOpenUrl(Landroid/net/Uri;)V");
        }
    }

    /**
     * Called from OnActivityPause while Adjust is enabled.
     */
    public static void safedk_AdjustInstance_onPause(AdjustInstance adjustInstance){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustInstance;->onPause()V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustInstance;->onPause()V");
            adjustInstance.onPause();
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustInstance;->onPause()V");
        }
    }

    /**
     * Called from AdjustInit right after creation and from OnActivityResume.
     */
    public static void safedk_AdjustInstance_onResume(AdjustInstance adjustInstance){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustInstance;->onResume()V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustInstance;->onResume()V");
            adjustInstance.onResume();
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustInstance;->onResume()V");
        }
    }

    /**
     * Used only when AdjustInit finds an instance left from an earlier initialization.
     */
    public static void safedk_AdjustInstance_setEnabled(AdjustInstance adjustInstance, boolean z){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustInstance;->setEnabled(Z)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustInstance;->setEnabled(Z)V");
            adjustInstance.setEnabled(z);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustInstance;->setEnabled(Z)V");
        }
    }

    public static void safedk_AdjustInstance_trackEvent(AdjustInstance adjustInstance, AdjustEvent adjustEvent){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/AdjustInstance;->trackEvent(Lcom/adjust/sdk/AdjustEvent;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustInstance;->trackEvent(Lcom/adjust/sdk/AdjustEvent;)V");
            adjustInstance.trackEvent(adjustEvent);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustInstance;->trackEvent(Lcom/adjust/sdk/AdjustEvent;)V");
        }
    }

    /**
     * Returns null when Adjust is disabled, leaving mAdjustTracker null. AdjustInit still reports
     * success in that case.
     */
    public static AdjustInstance safedk_Adjust_getDefaultInstance(){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/Adjust;->getDefaultInstance()Lcom/adjust/sdk/AdjustInstance;");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/Adjust;->getDefaultInstance()Lcom/adjust/sdk/AdjustInstance;");
            AdjustInstance defaultInstance = Adjust.getDefaultInstance();
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/Adjust;->getDefaultInstance()Lcom/adjust/sdk/AdjustInstance;");
            return defaultInstance;
        }
        return null;
    }

    /**
     * Gated on the same flag, so with Adjust disabled no Adjust instance is configured.
     */
    public static void safedk_Adjust_onCreate(AdjustConfig adjustConfig){
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/Adjust;->onCreate(Lcom/adjust/sdk/AdjustConfig;)V");
        if (DexBridge.isSDKEnabled("com.adjust")) {
            StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/Adjust;->onCreate(Lcom/adjust/sdk/AdjustConfig;)V");
            Adjust.onCreate(adjustConfig);
            StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/Adjust;->onCreate(Lcom/adjust/sdk/AdjustConfig;)V");
        }
    }

    /**
     * The one helper not gated on an SDK flag. It only guards against a null intent, returning
     * DexBridge's empty Uri in that case.
     */
    public static Uri safedk_Intent_getData(Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getData()Landroid/net/Uri;");
        return intent == null ? (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;") : intent.getData();
    }

    /**
     * Returns null when the "com.tune" package is disabled. The attribute and measure helpers then
     * skip the null event by the same check.
     */
    public static MATEvent safedk_MATEvent_init(String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;-><init>(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;-><init>(Ljava/lang/String;)V");
            MATEvent mATEvent = new MATEvent(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;-><init>(Ljava/lang/String;)V");
            return mATEvent;
        }
        return null;
    }

    /**
     * Returns the SDK's result, which TrackInternalEvent discards; it keeps passing its original
     * matEvent.
     */
    public static MATEvent safedk_MATEvent_withAttribute1(MATEvent mATEvent, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withAttribute1(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withAttribute1(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            MATEvent withAttribute1 = mATEvent.withAttribute1(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withAttribute1(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            return withAttribute1;
        }
        return null;
    }

    public static MATEvent safedk_MATEvent_withAttribute2(MATEvent mATEvent, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withAttribute2(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withAttribute2(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            MATEvent withAttribute2 = mATEvent.withAttribute2(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withAttribute2(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            return withAttribute2;
        }
        return null;
    }

    public static MATEvent safedk_MATEvent_withAttribute3(MATEvent mATEvent, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withAttribute3(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withAttribute3(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            MATEvent withAttribute3 = mATEvent.withAttribute3(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withAttribute3(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            return withAttribute3;
        }
        return null;
    }

    public static MATEvent safedk_MATEvent_withAttribute4(MATEvent mATEvent, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withAttribute4(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withAttribute4(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            MATEvent withAttribute4 = mATEvent.withAttribute4(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withAttribute4(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            return withAttribute4;
        }
        return null;
    }

    public static MATEvent safedk_MATEvent_withAttribute5(MATEvent mATEvent, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withAttribute5(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withAttribute5(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            MATEvent withAttribute5 = mATEvent.withAttribute5(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withAttribute5(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            return withAttribute5;
        }
        return null;
    }

    /**
     * Called only together with withRevenue, after the currency, null and zero checks in
     * TrackInternalEvent.
     */
    public static MATEvent safedk_MATEvent_withCurrencyCode(MATEvent mATEvent, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withCurrencyCode(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withCurrencyCode(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            MATEvent withCurrencyCode = mATEvent.withCurrencyCode(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withCurrencyCode(Ljava/lang/String;)Lcom/mobileapptracker/MATEvent;");
            return withCurrencyCode;
        }
        return null;
    }

    /**
     * TrackInternalEvent's Double revenue is unboxed at this call, after its null check.
     */
    public static MATEvent safedk_MATEvent_withRevenue(MATEvent mATEvent, double d){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MATEvent;->withRevenue(D)Lcom/mobileapptracker/MATEvent;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MATEvent;->withRevenue(D)Lcom/mobileapptracker/MATEvent;");
            MATEvent withRevenue = mATEvent.withRevenue(d);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MATEvent;->withRevenue(D)Lcom/mobileapptracker/MATEvent;");
            return withRevenue;
        }
        return null;
    }

    /**
     * Returns null when the "com.tune" package is disabled, leaving mHasOffersTracker null. The
     * helpers that take it check the same flag before using it.
     */
    public static MobileAppTracker safedk_MobileAppTracker_getInstance(){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->getInstance()Lcom/mobileapptracker/MobileAppTracker;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->getInstance()Lcom/mobileapptracker/MobileAppTracker;");
            MobileAppTracker instance = MobileAppTracker.getInstance();
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->getInstance()Lcom/mobileapptracker/MobileAppTracker;");
            return instance;
        }
        return null;
    }

    /**
     * The tracker returned by init is not kept; HasOffersInit fetches the shared instance through
     * getInstance right after.
     */
    public static MobileAppTracker safedk_MobileAppTracker_init(Context context, String str, String str2){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->init(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)Lcom/mobileapptracker/MobileAppTracker;");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->init(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)Lcom/mobileapptracker/MobileAppTracker;");
            MobileAppTracker init = MobileAppTracker.init(context, str, str2);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->init(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)Lcom/mobileapptracker/MobileAppTracker;");
            return init;
        }
        return null;
    }

    /**
     * Sends the built event; reached only while mHasOffersEnabled is true.
     */
    public static void safedk_MobileAppTracker_measureEvent(MobileAppTracker mobileAppTracker, MATEvent mATEvent){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->measureEvent(Lcom/mobileapptracker/MATEvent;)V");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->measureEvent(Lcom/mobileapptracker/MATEvent;)V");
            mobileAppTracker.measureEvent(mATEvent);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->measureEvent(Lcom/mobileapptracker/MATEvent;)V");
        }
    }

    /**
     * Called once from HasOffersInit and again on each OnActivityResume while HasOffers is
     * enabled.
     */
    public static void safedk_MobileAppTracker_measureSession(MobileAppTracker mobileAppTracker){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->measureSession()V");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->measureSession()V");
            mobileAppTracker.measureSession();
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->measureSession()V");
        }
    }

    /**
     * Receives the Settings.Secure android_id read in HasOffersInit.
     */
    public static void safedk_MobileAppTracker_setAndroidId(MobileAppTracker mobileAppTracker, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->setAndroidId(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->setAndroidId(Ljava/lang/String;)V");
            mobileAppTracker.setAndroidId(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->setAndroidId(Ljava/lang/String;)V");
        }
    }

    /**
     * Used by trackAppWillOpenUrl with the launching activity.
     */
    public static void safedk_MobileAppTracker_setReferralSources(MobileAppTracker mobileAppTracker, Activity activity){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->setReferralSources(Landroid/app/Activity;)V");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->setReferralSources(Landroid/app/Activity;)V");
            mobileAppTracker.setReferralSources(activity);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->setReferralSources(Landroid/app/Activity;)V");
        }
    }

    /**
     * Receives the cached ZID, and only when it is non-empty.
     */
    public static void safedk_MobileAppTracker_setUserId(MobileAppTracker mobileAppTracker, String str){
        Logger.d("Tune|SafeDK: Call> Lcom/mobileapptracker/MobileAppTracker;->setUserId(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.tune")) {
            StartTimeStats.getInstance().startMeasure("com.tune", "Lcom/mobileapptracker/MobileAppTracker;->setUserId(Ljava/lang/String;)V");
            mobileAppTracker.setUserId(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/mobileapptracker/MobileAppTracker;->setUserId(Ljava/lang/String;)V");
        }
    }

    /**
     * Reads a public field rather than calling a method. With Adjust disabled, it returns
     * DexBridge's empty String object without touching the attribution.
     */
    public static String safedk_getField_String_clickLabel(AdjustAttribution adjustAttribution){
        Logger.d("Adjust|SafeDK: Field> Lcom/adjust/sdk/AdjustAttribution;->clickLabel:Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustAttribution;->clickLabel:Ljava/lang/String;");
        String str = adjustAttribution.clickLabel;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustAttribution;->clickLabel:Ljava/lang/String;");
        return str;
    }

    /**
     * Used only for the log line in setAdjustAttribution.
     */
    public static String safedk_getField_String_trackerName(AdjustAttribution adjustAttribution){
        Logger.d("Adjust|SafeDK: Field> Lcom/adjust/sdk/AdjustAttribution;->trackerName:Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/AdjustAttribution;->trackerName:Ljava/lang/String;");
        String str = adjustAttribution.trackerName;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/AdjustAttribution;->trackerName:Ljava/lang/String;");
        return str;
    }

    /**
     * The LogLevel getters feed GetAdjustLogLevel. With Adjust disabled, each returns DexBridge's
     * empty LogLevel object, which never reaches an AdjustConfig because
     * safedk_AdjustConfig_setLogLevel is skipped by the same check.
     */
    public static LogLevel safedk_getSField_LogLevel_ASSERT(){
        Logger.d("Adjust|SafeDK: SField> Lcom/adjust/sdk/LogLevel;->ASSERT:Lcom/adjust/sdk/LogLevel;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (LogLevel) DexBridge.generateEmptyObject("Lcom/adjust/sdk/LogLevel;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/LogLevel;->ASSERT:Lcom/adjust/sdk/LogLevel;");
        LogLevel logLevel = LogLevel.ASSERT;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/LogLevel;->ASSERT:Lcom/adjust/sdk/LogLevel;");
        return logLevel;
    }

    /**
     * Selected when UA_LogLevel is Debug.
     */
    public static LogLevel safedk_getSField_LogLevel_DEBUG(){
        Logger.d("Adjust|SafeDK: SField> Lcom/adjust/sdk/LogLevel;->DEBUG:Lcom/adjust/sdk/LogLevel;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (LogLevel) DexBridge.generateEmptyObject("Lcom/adjust/sdk/LogLevel;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/LogLevel;->DEBUG:Lcom/adjust/sdk/LogLevel;");
        LogLevel logLevel = LogLevel.DEBUG;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/LogLevel;->DEBUG:Lcom/adjust/sdk/LogLevel;");
        return logLevel;
    }

    /**
     * Selected when UA_LogLevel is Error.
     */
    public static LogLevel safedk_getSField_LogLevel_ERROR(){
        Logger.d("Adjust|SafeDK: SField> Lcom/adjust/sdk/LogLevel;->ERROR:Lcom/adjust/sdk/LogLevel;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (LogLevel) DexBridge.generateEmptyObject("Lcom/adjust/sdk/LogLevel;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/LogLevel;->ERROR:Lcom/adjust/sdk/LogLevel;");
        LogLevel logLevel = LogLevel.ERROR;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/LogLevel;->ERROR:Lcom/adjust/sdk/LogLevel;");
        return logLevel;
    }

    /**
     * Selected for Info, which is also the level used when UA_LogLevel is missing or unrecognised.
     */
    public static LogLevel safedk_getSField_LogLevel_INFO(){
        Logger.d("Adjust|SafeDK: SField> Lcom/adjust/sdk/LogLevel;->INFO:Lcom/adjust/sdk/LogLevel;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (LogLevel) DexBridge.generateEmptyObject("Lcom/adjust/sdk/LogLevel;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/LogLevel;->INFO:Lcom/adjust/sdk/LogLevel;");
        LogLevel logLevel = LogLevel.INFO;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/LogLevel;->INFO:Lcom/adjust/sdk/LogLevel;");
        return logLevel;
    }

    /**
     * Selected when UA_LogLevel is Verbose.
     */
    public static LogLevel safedk_getSField_LogLevel_VERBOSE(){
        Logger.d("Adjust|SafeDK: SField> Lcom/adjust/sdk/LogLevel;->VERBOSE:Lcom/adjust/sdk/LogLevel;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (LogLevel) DexBridge.generateEmptyObject("Lcom/adjust/sdk/LogLevel;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/LogLevel;->VERBOSE:Lcom/adjust/sdk/LogLevel;");
        LogLevel logLevel = LogLevel.VERBOSE;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/LogLevel;->VERBOSE:Lcom/adjust/sdk/LogLevel;");
        return logLevel;
    }

    /**
     * Adjust's WARN pairs with the wrapper's Warning level, which the map must spell as "Warning".
     */
    public static LogLevel safedk_getSField_LogLevel_WARN(){
        Logger.d("Adjust|SafeDK: SField> Lcom/adjust/sdk/LogLevel;->WARN:Lcom/adjust/sdk/LogLevel;");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return (LogLevel) DexBridge.generateEmptyObject("Lcom/adjust/sdk/LogLevel;");
        }
        StartTimeStats.getInstance().startMeasure("com.adjust", "Lcom/adjust/sdk/LogLevel;->WARN:Lcom/adjust/sdk/LogLevel;");
        LogLevel logLevel = LogLevel.WARN;
        StartTimeStats.getInstance().stopMeasure("Lcom/adjust/sdk/LogLevel;->WARN:Lcom/adjust/sdk/LogLevel;");
        return logLevel;
    }
}
