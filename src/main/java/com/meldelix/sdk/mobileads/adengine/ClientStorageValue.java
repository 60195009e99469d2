package com.meldelix.sdk.mobileads.adengine;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One client-storage value and when it expires (ms since the epoch; 0 means never). The ad
 * engine's commands carry {"value": v, "expiresIn": seconds}; without expiresIn a new value
 * gets the default expiry and an existing one keeps its own.
 */
class ClientStorageValue {
    private static final String VALUE = "value";
    private static final String EXPIRATION = "expiration";
    private static final String EXPIRES_IN = "expiresIn";

    private Object mValue;
    private long mExpirationMs;

    ClientStorageValue() {
    }

    ClientStorageValue(String value, long expirationMs) {
        mValue = value;
        mExpirationMs = expirationMs;
    }

    void set(JSONObject command, int defaultExpirationInSeconds) throws JSONException {
        mValue = command.get(VALUE);
        updateExpiration(command, defaultExpirationInSeconds);
    }

    /**
     * Adds the command's number to the value; a missing or non-numeric value counts as 0.
     */
    void incrBy(JSONObject command, int defaultExpirationInSeconds) throws JSONException {
        long increment = command.getLong(VALUE);
        long current = 0;
        if (mValue != null) {
            try {
                current = Long.parseLong(mValue.toString());
            } catch (NumberFormatException e) {
                current = 0;
            }
        }
        mValue = current + increment;
        updateExpiration(command, defaultExpirationInSeconds);
    }

    private void updateExpiration(JSONObject command, int defaultExpirationInSeconds) {
        if (command.has(EXPIRES_IN)) {
            mExpirationMs = System.currentTimeMillis() + command.optLong(EXPIRES_IN) * 1000L;
        } else if (mExpirationMs == 0) {
            mExpirationMs = System.currentTimeMillis() + defaultExpirationInSeconds * 1000L;
        }
    }

    /**
     * @param forLocalStorage True for the stored form, which also keeps the expiry; the form sent
     *                        to the ad engine holds the value only.
     */
    JSONObject getJSON(boolean forLocalStorage) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(VALUE, mValue);
        if (forLocalStorage) {
            json.put(EXPIRATION, mExpirationMs);
        }
        return json;
    }

    boolean shouldBePurged(Date now) {
        return mExpirationMs > 0 && now.getTime() >= mExpirationMs;
    }
}
