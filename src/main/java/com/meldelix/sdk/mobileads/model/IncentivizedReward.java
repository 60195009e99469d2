package com.meldelix.sdk.mobileads.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A reward: its type (e.g. "coins") and value (e.g. "10"), from {"type": ..., "value": ...}.
 */
public class IncentivizedReward {
    private final String mType;
    private final String mValue;

    public IncentivizedReward(JSONObject json) {
        mType = json.optString("type");
        mValue = json.optString("value");
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * True when the reward names a type and a value other than "0".
     */
    public boolean hasWorth() {
        return !TextUtils.isEmpty(mType) && !TextUtils.isEmpty(mValue) && !"0".equals(mValue);
    }
}
