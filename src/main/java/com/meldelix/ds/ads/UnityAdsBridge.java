/*
 * Connects a Cocos2d-x game's native side to the Unity Ads SDK through JNI. Native code calls the
 * static bridge functions to initialize the SDK, query it and show ads. Initialization stores the
 * user ID and registers a listener, and that listener forwards each SDK event to a native
 * callback. Finish results and placement states are turned into plain integers before they reach
 * native code. UnityAdsShow reads the userID that UnityAdsInitialize stored, so initialization is
 * expected to run first.
 */
package com.meldelix.ds.ads;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;
import com.unity3d.services.core.log.DeviceLog;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UnityAdsBridge{
	/**
	 * Receives SDK events and passes each one straight to the matching native callback, without
	 * keeping any state of its own.
	 */
	public static class UnityAdsListener implements IUnityAdsListener{

		@Override
		public void onUnityAdsReady(String placementId) {
			UnityAdsBridge.OnAdReadyCallback(placementId);
		}
		@Override
		public void onUnityAdsStart(String placementId) {
			UnityAdsBridge.OnAdStartCallback(placementId);
		}
		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			// Turns the SDK's finish state into the integer that native code expects: ERROR
			// becomes 1, SKIPPED 2 and COMPLETED 3. For example, a completed ad reaches
			// OnAdFinishCallback with 3.
			int finishState = 1; // FinishError
			switch (result){
				case ERROR:
					finishState = 1;
					break;
				case SKIPPED:
					finishState = 2;
					break;
				case COMPLETED:
					finishState = 3;
					break;
			}
			UnityAdsBridge.OnAdFinishCallback(placementId, finishState);
		}
		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			// Only the message text is forwarded, so native code never sees the error category.
			UnityAdsBridge.OnAdErrorCallback(message);
		}
	}
	/**
	 * Both fields are set by UnityAdsInitialize and stay unset until it succeeds.
	 */
	public static UnityAdsListener unityAdsListener;
	public static String userID;
	
	public native static void reward(String placementId);
	// ************ C++ Callback Functions *************
	public static final native void OnAdFinishCallback(String placementId, int Result);
	public static final native void OnAdReadyCallback(String placementId);
	public static final native void OnAdStartCallback(String placementId);
	public static final native void OnAdErrorCallback(String Message);
	//*************************************************
	// ************ Bridge Functions *************
	public static void UnityAdsInitialize(String gameId, String usrID, boolean testMode) {
		DeviceLog.debug("[UnityAds] UnityAdsInitialize");
		// A null or empty gameId returns early, so neither userID nor the listener is set and the
		// SDK is not initialized.
		if (gameId == null || gameId.isEmpty()) {
			DeviceLog.debug("[UnityAds] UnityAdsInitialize failed, no gameId specified");
			return;
		}
		userID = usrID;
		unityAdsListener = new UnityAdsListener();
		UnityAds.initialize(Cocos2dxHelper.getActivity(), gameId, unityAdsListener, testMode);
	}

	public static boolean UnityAdsIsReady(String placementId){
		DeviceLog.debug("[UnityAds] UnityAdsIsReady");
		// An empty or null placementId asks about the default placement instead of a named one.
		if (placementId == null || placementId.isEmpty()){
			return UnityAds.isReady();
		}
		return UnityAds.isReady(placementId);
	}

	public static void UnityAdsShow(String placementId){
		DeviceLog.debug("[UnityAds] UnityAdsShow");
		// Set player server id
		PlayerMetaData playerMetaData = new PlayerMetaData(Cocos2dxHelper.getActivity().getApplicationContext());
		// The server ID is committed to the player metadata before each show, so the ad is linked
		// to the stored userID.
		playerMetaData.setServerId(userID);
		playerMetaData.commit();

		if (placementId == null || placementId.isEmpty()){
			UnityAds.show(Cocos2dxHelper.getActivity());
		}
		else{
			UnityAds.show(Cocos2dxHelper.getActivity(), placementId);
		}
	}

	public static boolean UnityAdsGetDebugMode(){
		DeviceLog.debug("[UnityAds] UnityAdsGetDebugMode");
		return UnityAds.getDebugMode();
	}

	public static int UnityAdsGetPlacementState(String placementId){
		// Any state not matched below, including NOT_AVAILABLE, stays 5.
		int result = 5; // NOT_AVAILABLE and unknown states

		UnityAds.PlacementState placementState;
		if (placementId == null || placementId.isEmpty()){
			placementState = UnityAds.getPlacementState();
		}
		else{
			placementState = UnityAds.getPlacementState(placementId);
		}

		// For example, WAITING returns 3 and DISABLED returns 4. The numbers do not follow the
		// order of the cases, so native code has to use these exact values.
		switch (placementState){
			case READY:
				result = 1;
				break;
			case NO_FILL:
				result = 2;
				break;
			case DISABLED:
				result = 4;
				break;
			case WAITING:
				result = 3;
				break;
		}
		return result;
	}

	/**
	 * Each of these one-line functions passes straight through to the SDK with no logging and no
	 * checks.
	 */
	public static String UnityAdsGetVersion(){return UnityAds.getVersion();}

	public static boolean UnityAdsIsInitialized(){return UnityAds.isInitialized();}

	public static boolean UnityAdsIsSupported(){return UnityAds.isSupported();}

	public static void UnityAdsSetDebugMode(boolean value){UnityAds.setDebugMode(value);}
}
