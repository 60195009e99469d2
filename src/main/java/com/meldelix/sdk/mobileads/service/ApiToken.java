package com.meldelix.sdk.mobileads.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credentials sent with an API call: the social network id, the app, the user (zid), an
 * optional session key and the auth token.
 */
public class ApiToken {
    private static final String SNID = "snid";
    private static final String APP_ID = "appId";
    private static final String ZID = "zid";
    private static final String SESSION_KEY = "sessionKey";
    private static final String AUTH_TOKEN = "authToken";

    private final int mSnid;
    private final String mAppId;
    private final String mZid;
    private final String mSessionKey;
    private final String mAuthToken;

    public ApiToken(int snid, String appId, String zid, String sessionKey, String authToken) {
        mSnid = snid;
        mAppId = appId;
        mZid = zid;
        mSessionKey = sessionKey;
        mAuthToken = authToken;
    }

    /**
     * The token in its JSON form, as sent to the ad engine.
     */
    public JSONObject getToken() {
        JSONObject json = new JSONObject();
        try {
            json.put(SNID, mSnid);
            json.putOpt(APP_ID, mAppId);
            json.putOpt(ZID, mZid);
            json.putOpt(SESSION_KEY, mSessionKey);
            json.putOpt(AUTH_TOKEN, mAuthToken);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which a token does not hold
        }
        return json;
    }

    /**
     * Reads back the form made by getToken; null for null or malformed text.
     */
    public static ApiToken createTokenFromJSON(String tokenJSON) {
        if (tokenJSON == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(tokenJSON);
            return new ApiToken(json.getInt(SNID), json.optString(APP_ID, null), json.optString(ZID, null),
                    json.optString(SESSION_KEY, null), json.optString(AUTH_TOKEN, null));
        } catch (JSONException e) {
            return null;
        }
    }
}
