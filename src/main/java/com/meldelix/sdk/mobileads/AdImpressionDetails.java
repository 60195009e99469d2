package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What was shown in an impression: the line item's slot, impression, line item, creative and
 * provider, the mediated network and its creative id, and when. Its String form is JSON and
 * reads back through the String constructor.
 */
public class AdImpressionDetails {
    private final JSONObject mDetails;

    public AdImpressionDetails(LineItem ad, String network, String networkCreativeId) {
        mDetails = new JSONObject();
        try {
            if (ad != null) {
                mDetails.putOpt("adSlotName", ad.getAdSlotName());
                mDetails.putOpt("impressionId", ad.getImpressionId());
                mDetails.put("lineItemId", ad.getLineItemId());
                mDetails.put("creativeId", ad.getCreativeId());
                mDetails.putOpt("providerId", ad.getProviderId());
            }
            mDetails.putOpt("network", network);
            mDetails.putOpt("networkCreativeId", networkCreativeId);
            mDetails.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            // only non-finite numbers are refused
        }
    }

    /**
     * @param details A toString form; anything else gives empty details.
     */
    public AdImpressionDetails(String details) {
        JSONObject json;
        try {
            json = new JSONObject(details);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        mDetails = json;
    }

    @Override
    public String toString() {
        return mDetails.toString();
    }
}
