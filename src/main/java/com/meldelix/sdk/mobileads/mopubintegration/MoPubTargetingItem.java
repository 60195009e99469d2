package com.meldelix.sdk.mobileads.mopubintegration;

import org.json.JSONObject;

/**
 * A line item's MoPub targeting (its "mopub" third-party entry): the keywords sent with the MoPub
 * request.
 */
public class MoPubTargetingItem {
    private final String mKeywords;

    public MoPubTargetingItem(JSONObject item) {
        mKeywords = item.optString("keywords", null);
    }

    /**
     * @return The keywords, or null when the entry has none.
     */
    public String getKeywords() {
        return mKeywords;
    }
}
