/*
 * Passes game-side user-acquisition events to the Tracker class. UAWInitialize enables Adjust and
 * then initializes Tracker with a settings map and the application context of the Cocos2d-x
 * activity. The other methods forward tutorial completion, purchases, registrations and game
 * updates, or read the invited player id.
 */
package com.meldelix.uawrap;

import android.app.Activity;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.uawrap.UserAcquisition.Tracker;
import com.meldelix.uawrap.UserAcquisition.enums.Registrar;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

class UAWrapper {
	public void UAWInitialize(final String AnonyZid, final boolean QABuild) {
		final Activity activity = safedk_Cocos2dxHelper_getActivity();
		// Adjust is enabled before Initialize, so the flag is already set when Tracker starts.
		Tracker.SetAdjustEnabled(true);
		Map<String, String> initMap = PrepareInitMap(AnonyZid, QABuild);
		Tracker.Initialize( activity.getApplicationContext(), initMap);
	}
	
	public void OnFTUECompleted() {
		Tracker.OnFTUECompleted();
	}
	
	/**
	 * Value is parsed as a decimal string and always reported in USD, so "4.99" tracks 4.99; a
	 * null or non-numeric string is caught and printed, and nothing is tracked.
	 */
	public void OnTrackPurchase(final String Value) {
		try {
			Tracker.TrackPurchase("USD", Double.parseDouble(Value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * GAME_CENTER and GWF have no SNID mapping here, so this method never reports them.
	 */
	public void OnRegistration(final int SNID) {
			switch(SNID) {
			case 1: //SNID 1 IS FACEBOOK.
				Tracker.OnRegistration(Registrar.FACEBOOK);
				break;
			case 21: //SNID 21 is google
				Tracker.OnRegistration(Registrar.GOOGLE_PLUS);
				break;
			case 31: //SNID 31 is email
				Tracker.OnRegistration(Registrar.EMAIL);
				break;
			default:
				//do nothing.
				break;
			}
	}

	public void OnGameUpdated(){
		Tracker.OnGameUpdated();
	}

	/**
	 * QABuild true gives Sandbox with Verbose logging; false gives Production with Error logging.
	 * AnonyZid is stored unchanged as UA_ZID.
	 */
	private Map<String, String> PrepareInitMap(final String AnonyZid, final boolean QABuild) {
		Map<String, String> initMap = new HashMap<String, String>();
		String UA_Environment = "Production";
		String UA_LogLevel    = "Error";
		if(QABuild == true){ 
			UA_Environment = "Sandbox";
			UA_LogLevel = "Verbose";
		}
		initMap.put("UA_Environment", UA_Environment);
		initMap.put("UA_ZID", AnonyZid);
		initMap.put("UA_GameID", "YOUR_GAME_ID");
		initMap.put("Adjust_AppToken", "YOUR_ADJUST_APP_TOKEN");
		initMap.put("Adjust_FTUECompleteToken", "YOUR_FTUE_COMPLETE_TOKEN");
		initMap.put("Adjust_PurchaseToken", "YOUR_PURCHASE_TOKEN");
		initMap.put("Adjust_RegistrationToken", "YOUR_REGISTRATION_TOKEN");
		initMap.put("Adjust_AppOpenToken", "YOUR_APP_OPEN_TOKEN");
		initMap.put("Adjust_GameUpdatedToken","YOUR_GAME_UPDATED_TOKEN");
		initMap.put("Adjust_TutorialCompleteToken","YOUR_TUTORIAL_COMPLETE_TOKEN");
		initMap.put("UA_LogLevel", UA_LogLevel );
		
		return initMap;
	}
	public String GetInvitedPlayerId(){
		return Tracker.GetInvitedPlayerId();
	}

	/**
	 * Logs the call, then returns DexBridge.generateEmptyObject's Activity when the "org.coco2dx"
	 * SDK is disabled; otherwise it times Cocos2dxHelper.getActivity() between startMeasure and
	 * stopMeasure and returns that activity.
	 */
	public static Activity safedk_Cocos2dxHelper_getActivity() {
		Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
		if (!DexBridge.isSDKEnabled("org.coco2dx")) {
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
		Activity activity = Cocos2dxHelper.getActivity();
		instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
		return activity;
	}
}
