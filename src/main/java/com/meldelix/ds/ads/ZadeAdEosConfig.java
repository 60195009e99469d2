package com.meldelix.ds.ads;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's ad settings, kept by the game in the preferences "zade_ad_eos_config": Amazon header
 * prebid on or off, the game's own ad tracking on or off, and the prebid's ad units as JSON
 * ({"amazonAdUnitData":[{name, mopub_adunit, amazon_uuid, width, height}, ...]}). A value the game
 * has not stored comes from the shipped resources (res/values/zade_ad_eos_config.xml). Without the
 * game's context, prebid and tracking are off and the JSON is null.
 */
public class ZadeAdEosConfig {
	static final String PREFERENCES = "zade_ad_eos_config";
	static final String AMAZON_HEADER_PREBID_ENABLED = "amazon_header_prebid_enabled";
	static final String ZADE_TRACKING_ENABLED = "zade_tracking_enabled";
	static final String AMAZON_PREBID_JSON_DATA = "amazon_prebid_json_data";

	public static boolean isAmazonHeaderPrebidEnabled() {
		Context context = Cocos2dxActivity.getContext();
		return context != null && getPreferences(context).getBoolean(AMAZON_HEADER_PREBID_ENABLED,
				context.getResources().getBoolean(R.bool.amazon_header_prebid_enabled));
	}

	public static boolean isZadeTrackingEnabled() {
		Context context = Cocos2dxActivity.getContext();
		return context != null && getPreferences(context).getBoolean(ZADE_TRACKING_ENABLED,
				context.getResources().getBoolean(R.bool.zade_tracking_enabled));
	}

	public static String getAmazonPrebidJsonData() {
		Context context = Cocos2dxActivity.getContext();
		return context == null ? null : getPreferences(context).getString(AMAZON_PREBID_JSON_DATA,
				context.getString(R.string.amazon_prebid_json_data));
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
