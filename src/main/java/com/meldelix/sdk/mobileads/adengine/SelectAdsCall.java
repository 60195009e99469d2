/*
 * Builds the "selectAds" request for a list of slot names and a request id. It passes that id to
 * the SelectAdsResult, which stamps it on each slot result it reads.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad engine for the line items of the given slots.
 */
public class SelectAdsCall extends AdEngineMethodCall<SelectAdsResult> {
    private final List<String> mSlotNames;
    private final String mRequestId;

    public SelectAdsCall(Context context, List<String> slotNames, String requestId, int clientId) {
        super(context, "selectAds", clientId);
        mSlotNames = slotNames;
        mRequestId = requestId;
    }

    @Override
    protected void addMethodParameters(JSONObject params) throws JSONException {
        params.put("adSlotNames", new JSONArray(mSlotNames));
        // With a null request id, Android's JSONObject.put removes the key, so the request goes
        // without it.
        params.put("requestId", mRequestId);
    }

    @Override
    public SelectAdsResult createResult(SimpleHttpResponse response) {
        return new SelectAdsResult(mContext, response, mRequestId);
    }
}
