/*
 * Wraps the AdColony SDK as a lazily created singleton that serves three reward video zones
 * (coins, bombs and a category zone keyed as "Word") and one interstitial zone. configureAdColony
 * must run first: it passes the zones to the SDK, subscribes this object to reward and
 * availability events, and builds the ad objects that reward lookups read. Availability events
 * update a flag for each zone. For the reward zones, these events are also forwarded to
 * s3eAdColony under the same string key the reward lookup accepts. Successful reward events
 * forward the granted amount and currency name to s3eAdColony.
 */
package com.ixberio.adcolony;

import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.ixberio.dst.DstMainActivity;

public class AdColonyAPIAd implements
AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {
	
	static final String APPID = "YOUR_ADCOLONY_APP_ID";

	static final String ZONEID_COINS = "vz6243146d55284467a9";  //Coins
	static final String ZONEID_BOMBS = "vz6591040f80434744aa";  //bombs
	static final String ZONEID_INT = "vzbac56454205f46fba7";  //interstitial
	
	/**
	 * These are the zones passed to AdColony.configure, so every zone handled in the availability
	 * callback must appear here. The literals repeat the ZONEID constants, including
	 * ZONEID_CATEGORYS declared further down, and must stay equal to them.
	 */
	static final String[] ZONEIDS = { "vz6243146d55284467a9", "vz6591040f80434744aa","vzbac56454205f46fba7","vz8e661606425f43a3bf" };

	/**
	 * Built in configureAdColony and rebuilt on each play call, so they stay null until
	 * configureAdColony runs.
	 */
	private AdColonyV4VCAd v4vc_ad_coins;
	private AdColonyV4VCAd v4vc_ad_bombs;
	private AdColonyV4VCAd v4vc_ad_categorys;
	private AdColonyVideoAd inter_ad;

	/**
	 * False until the SDK reports the zone available, and reset when it reports the zone
	 * unavailable.
	 */
	private boolean isCoinsVideoAvailable = false;
	private boolean isBombsVideoAvailable = false;
	private boolean isCategorysVideoAvailable = false;
	private boolean isIntVideoAvailable = false;

	private static AdColonyAPIAd instance = null;
	static final String ZONEID_CATEGORYS = "vz8e661606425f43a3bf";

	public static AdColonyAPIAd getInstance() {
		if (instance == null)
			instance = new AdColonyAPIAd();
		return instance;
	}

	public static void log(String message) {
		Log.d("[ADColony] ", message);
	}

	public void configureAdColony() {

		// The cast requires the Marmalade activity to be a DstMainActivity, otherwise a
		// ClassCastException is thrown here.
		AdColony.configure(((DstMainActivity) LoaderActivity.m_Activity),
				"version:1.0,store:google", APPID, ZONEIDS);

		AdColony.addV4VCListener(this);
		AdColony.addAdAvailabilityListener(this);

		// Create ad objects.
		v4vc_ad_coins = new AdColonyV4VCAd(ZONEID_COINS).withListener(this);
		v4vc_ad_bombs = new AdColonyV4VCAd(ZONEID_BOMBS).withListener(this);
		v4vc_ad_categorys = new AdColonyV4VCAd(ZONEID_CATEGORYS).withListener(this);
		inter_ad = new AdColonyVideoAd(ZONEID_INT)
				.withListener(AdColonyAPIAd.this);

	}

	/**
	 * Maps the string key to a reward zone and reads its reward amount; currencyType must be
	 * non-null, and "Word" selects the category zone. For example, "coins" with v4vc_ad_coins
	 * still null fails every branch, logs the invalid-type message and returns 0, as does any
	 * unknown key.
	 */
	public int getADColonyRewardAmount(String currencyType) {
		int amount = 0;
		if (currencyType.equals("coins") && v4vc_ad_coins != null) {
			amount = v4vc_ad_coins.getRewardAmount();
		}
		else if (currencyType.equals("bombs") && v4vc_ad_bombs != null) {
			amount = v4vc_ad_bombs.getRewardAmount();
		} 
		else if (currencyType.equals("Word") && v4vc_ad_categorys != null) {
			amount = v4vc_ad_categorys.getRewardAmount();
		}
		else {
			log("Invalid currency Type");
		}
		return amount;
	}

	public boolean isADColonyBombsVideoAvailable() {
		return isBombsVideoAvailable;
	} 
	
	public boolean isADColonyCategorysVideoAvailable() {
		return isCategorysVideoAvailable;
	}
	
	public boolean isADColonyCoinsVideoAvailable() {
		return isCoinsVideoAvailable;
	}
	
	public boolean isADColonyVideoAvailable() {
		return isIntVideoAvailable;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		log("[ADColony] onAdColonyAdAttemptFinished ");

	}

	/**
	 * Each zone test is independent, so an id matching no constant changes nothing. The
	 * interstitial zone only toggles its flag and is never forwarded to s3eAdColony, and the first
	 * argument passed to s3eAdColony is always 0.
	 */
	@Override
	public void onAdColonyAdAvailabilityChange(boolean availability,
			String zone_id) {
		log("[AdColony] onAdColonyAdAvailabilityChange " + availability + " Zone_id="
				+ zone_id);
		if (availability) {
			if (zone_id.equals(ZONEID_COINS)) {
				isCoinsVideoAvailable = true;
				s3eAdColony.onVideoAvailable(0, "coins");
			}
			if (zone_id.equals(ZONEID_BOMBS)) {
				isBombsVideoAvailable = true;
				s3eAdColony.onVideoAvailable(0, "bombs");
			}
			if (zone_id.equals(ZONEID_CATEGORYS)) {
				isCategorysVideoAvailable = true;
				s3eAdColony.onVideoAvailable(0, "Word");
			}
			
			if (zone_id.equals(ZONEID_INT)) {
				isIntVideoAvailable = true;
			}

		} else {
			if (zone_id.equals(ZONEID_COINS)) {
				s3eAdColony.onVideoUnAvailable(0, "coins");
				isCoinsVideoAvailable = false;
			}
			if (zone_id.equals(ZONEID_BOMBS)) {
				s3eAdColony.onVideoUnAvailable(0, "bombs");	
				isBombsVideoAvailable = false;
			}
			if (zone_id.equals(ZONEID_CATEGORYS)) {
				s3eAdColony.onVideoUnAvailable(0, "Word");
				isCategorysVideoAvailable = false;
			}
				
			if (zone_id.equals(ZONEID_INT)) {
				isIntVideoAvailable = false;
			}

		}

	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		log("[ADColony] onAdColonyAdStarted ");
	}

	/**
	 * The currency name comes from the reward object, not from the zone that was shown; a failed
	 * reward is only logged, so nothing is forwarded.
	 */
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward rewardobj) {
		String currencyName = rewardobj.name();
		int amount = rewardobj.amount();
		log("[ADColony] onAdColonyV4VCReward callback ");
		if (rewardobj.success()) {
			log("[ADColony] Adcolony reward success type=" + currencyName
					+ " amt=" + amount);
			s3eAdColony.onVideoPlayCompletedSuccess(amount, currencyName);
		} else {
			log("[ADColony] Adcolony reward failed type=" + currencyName
					+ " amt=" + amount);
		}
	}

	/**
	 * Builds a fresh ad object before showing it, replacing the one from configureAdColony, so
	 * later reward-amount lookups read the new object; the other play methods follow the same
	 * pattern.
	 */
	public void playADColonyVideoBombs() {
		v4vc_ad_bombs = new AdColonyV4VCAd(ZONEID_BOMBS).withListener(this);
		v4vc_ad_bombs.show();
	}
	
	public void playADColonyVideoCategorys() {
		v4vc_ad_categorys = new AdColonyV4VCAd(ZONEID_CATEGORYS).withListener(this);
		v4vc_ad_categorys.show();
	}
	
	public void playADColonyVideoCoins() {
		v4vc_ad_coins = new AdColonyV4VCAd(ZONEID_COINS).withListener(this);
		v4vc_ad_coins.show();
	}

	/**
	 * The interstitial grants no reward, and its completion only reaches the logging callback, so
	 * no s3eAdColony call follows.
	 */
	public void playAdColonyInterstitialVideo() {
		inter_ad = new AdColonyVideoAd(ZONEID_INT).withListener(this);
		inter_ad.show();
	}

	public void setCustomID(String id) {
		log("Custom UserID " + id);
		AdColony.setCustomID(id);
	}

}
