/*
 * Holds the identity of an anonymous user session: a zid, an auth token, an expiry value and an
 * ApiToken built once in the constructor under the fixed snid 24. Two sessions are equal when
 * their zid and auth token match, and the app ID and expiry play no part in equals or hashCode.
 * getPlayerIdFromClientStorage can replace the default "24:zid" player ID with an snid-18 ID read
 * from AdEngineClientStorage when a stored value holds one.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.util.Log;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.service.ApiToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousSession {
    private static final String LOG_TAG = AnonymousSession.class.getSimpleName();

    private static final int SNID = 24;
    private final String mZid;
    private final String mAuthToken;
    private final ApiToken mApiToken;
    private final long mExpires;

    public AnonymousSession(String appId, String zid, String authToken, long expires) {
        mZid = zid;
        mAuthToken = authToken;
        // The token is built once from the constructor arguments, and since every field is final
        // it keeps these values for the session's life.
        mApiToken = new ApiToken(SNID, appId, zid, null, authToken);
        mExpires = expires;
    }

    public int getSnid() { return SNID; }

    public String getZid() {
        return mZid;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public ApiToken getApiToken() { return mApiToken; }

    public long getExpires() { return mExpires; }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (!(obj instanceof AnonymousSession)) {
            result = false;
        } else {
            AnonymousSession test = (AnonymousSession) obj;
            // The comparison is null-safe, so a null field equals only a null field on the other
            // side.
            if ((this.mZid == null ? test.mZid != null : !this.mZid.equals(test.mZid)) ||
                (this.mAuthToken == null ? test.mAuthToken != null : !this.mAuthToken.equals(test.mAuthToken)))
                result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = mZid == null ? 0 : mZid.hashCode();
        // Uses the same two fields as equals, combined with the usual multiplier of 31, so equal
        // sessions hash alike.
        result = 31 * result + (mAuthToken == null ? 0 : mAuthToken.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String.valueOf yields "null" for a null zid, so this never throws.
        return String.valueOf(mZid);
    }

    /**
     * Returns user's player id in the form "snid:zid" (ex "1:123345")
     */
    public String getPlayerIdFromClientStorage(Context c) {
        int snid = getSnid();
        String playerId = getZid();
        JSONObject jsonObject = null;
        String jsonString = null;

        try {
            // getString throws when the key is absent, which lands in the catch and leaves
            // jsonString null for the fallback below.
            jsonObject = AdEngineClientStorage.getSharedStorage(c).getValuesAsJSON();

            if (jsonObject != null) {
                jsonString = jsonObject.getString("zm." + 22);
            }
        } catch (JSONException ignored) {
        };
        // The "zm.1" entry is checked only when "zm.22" gave nothing and the storage JSON was
        // actually read.
        if (jsonString == null && jsonObject != null) {
            try {
                jsonString = jsonObject.getString("zm." + 1);
            } catch (JSONException e) {
            };
        }

        if (jsonString != null) {
            try {
                JSONObject zidJson = new JSONObject(jsonString);

                String zid = zidJson.getString("value");
                // For example, "abc!987" splits into two tokens and the result becomes "18:987".
                // split drops trailing empty strings, so "abc!" yields one token and "a!b!c"
                // yields three; both keep the default.
                String[] tokens = zid.split("!");
                if (tokens.length == 2) {
                    if (!tokens[1].isEmpty()) {
                        snid = 18;
                        playerId = tokens[1];
                    }
                }
            } catch (JSONException e) {
                // A malformed stored value is logged, and the default snid 24 and zid are kept,
                // because both are reassigned only after parsing succeeds.
                Log.e(LOG_TAG, "Unable to read Player Id from AdEngineClientStorage", e);
            }
        }

        // With no usable stored value and zid "123", this returns "24:123".
        return new StringBuilder(Integer.toString(snid))
                .append(":")
                .append(playerId)
                .toString();
    }
}
