package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONObject;

/**
 * The complete-activity answer: data {"reward": {"type", "value"}} when the claim is granted,
 * else errors.
 */
public class CompleteActivityResult extends AdEngineResult {

    public CompleteActivityResult(Context context, SimpleHttpResponse response) {
        super(context, response);
    }

    /**
     * @return The granted reward, or null.
     */
    public IncentivizedReward getReward() {
        JSONObject reward = hasData() ? getData().optJSONObject("reward") : null;
        return reward == null ? null : new IncentivizedReward(reward);
    }
}
