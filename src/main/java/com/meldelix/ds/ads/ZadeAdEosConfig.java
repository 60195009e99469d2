package com.meldelix.ds.ads;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's ad settings, kept by the game in the preferences "zade_ad_eos_config": Amazon header
 * prebid on or off, the game's own ad tracking on or off, and the prebid's ad units as JSON
 * ({"amazonAdUnitData":[{name, mopub_adunit, amazon_uuid, width, height}, ...]}). Without the game's
 * context or a value, prebid and tracking are off and the JSON is null.
 */
public class ZadeAdEosConfig {
	static final String PREFERENCES = "zade_ad_eos_config";
	static final String AMAZON_HEADER_PREBID_ENABLED = "amazon_header_prebid_enabled";
	static final String ZADE_TRACKING_ENABLED = "zade_tracking_enabled";
	static final String AMAZON_PREBID_JSON_DATA = "amazon_prebid_json_data";

	public static boolean isAmazonHeaderPrebidEnabled() {
		SharedPreferences preferences = getPreferences();
		return preferences != null && preferences.getBoolean(AMAZON_HEADER_PREBID_ENABLED, false);
	}

	public static boolean isZadeTrackingEnabled() {
		SharedPreferences preferences = getPreferences();
		return preferences != null && preferences.getBoolean(ZADE_TRACKING_ENABLED, false);
	}

	public static String getAmazonPrebidJsonData() {
		SharedPreferences preferences = getPreferences();
		return preferences == null ? null : preferences.getString(AMAZON_PREBID_JSON_DATA, null);
	}

	private static SharedPreferences getPreferences() {
		Context context = Cocos2dxActivity.getContext();
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
