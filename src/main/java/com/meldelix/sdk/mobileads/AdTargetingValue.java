/*
 * The constructor chooses which one of the two fields is set. The list form is copied on
 * construction and again on each addToMap, so later changes to either list do not reach the other
 * side.
 */
package com.meldelix.sdk.mobileads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A targeting value sent to the ad engine: one string or a list of strings.
 */
public class AdTargetingValue {
    private final String mValue;
    private final List<String> mValues;

    public AdTargetingValue(String value) {
        mValue = value;
        mValues = null;
    }

    public AdTargetingValue(List<String> values) {
        mValue = null;
        mValues = new ArrayList<>(values);
    }

    void addToJSON(String key, JSONObject json) throws JSONException {
        // A list becomes a JSON array, e.g. [a, b] gives ["a","b"]; a single string is stored as a
        // plain value.
        json.put(key, mValues != null ? new JSONArray(mValues) : mValue);
    }

    void addToMap(String key, Map<String, Object> map) {
        map.put(key, mValues != null ? new ArrayList<>(mValues) : mValue);
    }

    @Override
    public String toString() {
        return mValues != null ? mValues.toString() : String.valueOf(mValue);
    }
}
