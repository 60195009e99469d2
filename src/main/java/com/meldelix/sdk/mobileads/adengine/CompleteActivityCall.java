/*
 * Supplies the "completeActivity" method name and client id to the base call. It adds one credit's
 * claim fields as parameters and wraps the HTTP answer in a CompleteActivityResult.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad engine to validate a credit's reward claim and grant the reward it names.
 */
public class CompleteActivityCall extends AdEngineMethodCall<CompleteActivityResult> {
    /**
     * Kept by reference, so the credit's fields are read when the parameters are built, not when
     * the call is constructed.
     */
    private final IncentivizedCredit mCredit;

    public CompleteActivityCall(Context context, IncentivizedCredit credit, int clientId) {
        super(context, "completeActivity", clientId);
        mCredit = credit;
    }

    @Override
    protected void addMethodParameters(JSONObject params) throws JSONException {
        // putOpt leaves out any field that is null, while notificationCount below is a number and
        // is always sent.
        params.putOpt("adSlotName", mCredit.getAdSlotName());
        params.putOpt("impressionId", mCredit.getImpressionId());
        params.putOpt("rewardClaim", mCredit.getRewardClaim());
        params.putOpt("rewardClaimSignature", mCredit.getRewardClaimSignature());
        params.putOpt("providerPayload", mCredit.getProviderPayload());
        params.putOpt("providerPayloadSignature", mCredit.getProviderPayloadSignature());
        params.put("notificationCount", mCredit.getNotificationCount());
    }

    @Override
    public CompleteActivityResult createResult(SimpleHttpResponse response) {
        return new CompleteActivityResult(mContext, response);
    }
}
