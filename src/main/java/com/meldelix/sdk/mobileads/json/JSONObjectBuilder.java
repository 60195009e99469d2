package com.meldelix.sdk.mobileads.json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object from the entries of others; later copies win on shared keys.
 */
public class JSONObjectBuilder {
    private final JSONObject mObject = new JSONObject();

    /**
     * Copies every entry of source; a null source adds nothing.
     */
    public JSONObjectBuilder copyFrom(JSONObject source) {
        if (source != null) {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    mObject.put(key, source.opt(key));
                } catch (JSONException e) {
                    // values read from a JSONObject are always valid
                }
            }
        }
        return this;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }
}
