package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The select-ads answer for one slot: its line items in waterfall order, the server's
 * unfulfilled mask and message, and the slot's load settings (0 or less: use the configuration).
 * ad is the line item the controller is working with, null until it picks one.
 */
public class AdSlotResult {
    private static final String LOG_TAG = AdSlotResult.class.getSimpleName();

    public LineItem ad;
    public final List<LineItem> ads = new ArrayList<>();
    public LineItem lastAd;
    public String adSlotName;
    public String requestId;
    public String serverUnfulfilledBitmask;
    public String errorMessage;
    public long loadTimeoutSeconds;
    public boolean shouldRetryLoad;
    public long loadRetryDurationSeconds;
    public float loadRetryBackoffExponent;

    /**
     * Line items that cannot be read are left out.
     */
    public AdSlotResult(String adSlotName, String requestId, JSONObject json) {
        this.adSlotName = adSlotName;
        this.requestId = requestId;
        serverUnfulfilledBitmask = json.optString("unfulfilledBitmask", null);
        errorMessage = json.optString("errorMessage", null);
        loadTimeoutSeconds = json.optLong("loadTimeoutSeconds");
        shouldRetryLoad = json.optBoolean("shouldRetryLoad", true);
        loadRetryDurationSeconds = json.optLong("loadRetryDurationSeconds");
        loadRetryBackoffExponent = (float) json.optDouble("loadRetryBackoffExponent", 0);
        JSONArray lineItems = json.optJSONArray("lineItems");
        for (int i = 0; lineItems != null && i < lineItems.length(); i++) {
            try {
                ads.add(new LineItem(lineItems.getJSONObject(i), adSlotName, requestId));
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Skipping malformed line item of " + adSlotName, e);
            }
        }
        lastAd = ads.isEmpty() ? null : ads.get(ads.size() - 1);
    }

    /**
     * Readies a kept answer for another request: the request id becomes the given one, on the
     * result and its line items, no line item is current and none counts as attempted.
     */
    public void overrideRequestIdAndResetLineItems(String requestId) {
        this.requestId = requestId;
        ad = null;
        for (LineItem lineItem : ads) {
            lineItem.setRequestId(requestId);
            lineItem.resetAttemptedLoad();
        }
    }
}
