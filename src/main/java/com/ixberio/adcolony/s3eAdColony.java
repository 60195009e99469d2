package com.ixberio.adcolony;

/**
 * The Marmalade extension's side of AdColony: AdColonyAPIAd's results go to the game's native
 * code. The int is the extension's result code, 0 for success.
 */
public class s3eAdColony {

	/**
	 * A reward zone, named by its key ("coins", "bombs" or "Word"), has a video to play.
	 */
	static native void onVideoAvailable(int result, String currencyType);

	static native void onVideoUnAvailable(int result, String currencyType);

	/**
	 * A rewarded video was watched to the end: the amount of AdColony's currency to give.
	 */
	static native void onVideoPlayCompletedSuccess(int amount, String currencyName);
}
