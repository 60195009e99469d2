package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONObject;

/**
 * The complete-activity answer: data {"reward": {"type", "value"}} when the claim is granted,
 * else errors with a code, a description and optionally "shouldRetryEnabled"/"shouldRetry".
 */
public class CompleteActivityResult extends AdEngineResult {

    public CompleteActivityResult(Context context, SimpleHttpResponse response) {
        super(context, response);
    }

    /**
     * True for an answer of the ad engine that is not an auth error; a refused claim is an answer
     * without a reward, whose errors say why.
     */
    @Override
    public boolean isSuccess() {
        return isAnswered() && !hasCoreAuthExceptionError() && !hasAuthSessionExpiredError();
    }

    /**
     * @return The granted reward, or null.
     */
    public IncentivizedReward getReward() {
        JSONObject reward = hasData() ? getData().optJSONObject("reward") : null;
        return reward == null ? null : new IncentivizedReward(reward);
    }
}
