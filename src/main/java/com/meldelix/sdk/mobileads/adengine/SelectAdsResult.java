package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The select-ads answer: data {"adSlots": {slotName: slot result}}. An answer whose data lacks
 * the slots is not a success.
 */
public class SelectAdsResult extends AdEngineResult {
    private final Map<String, AdSlotResult> mAds = new HashMap<>();
    private boolean mValid;

    public SelectAdsResult(Context context, SimpleHttpResponse response, String requestId) {
        super(context, response);
        JSONObject slots = hasData() ? getData().optJSONObject("adSlots") : null;
        if (super.isSuccess() && slots != null) {
            mValid = true;
            for (Iterator<String> names = slots.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject slot = slots.optJSONObject(name);
                if (slot != null) {
                    mAds.put(name, new AdSlotResult(name, requestId, slot));
                }
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return mValid;
    }

    @Override
    public String getErrorMessage() {
        return super.isSuccess() && !mValid ? "Answer has no ad slots" : super.getErrorMessage();
    }

    /**
     * @return The slot results by slot name; empty unless the call succeeded.
     */
    public Map<String, AdSlotResult> getAds() {
        return mAds;
    }
}
