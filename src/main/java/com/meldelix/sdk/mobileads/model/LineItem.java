/*
 * Turns one ad object from the ad engine's JSON into a line item. The constructor parses the slot
 * type, creative type, contents, tracking urls and reward once; most other getters read the kept
 * JSON on each call and fall back to a default when a field is absent. getClientTargeting,
 * getThirdPartyTargeting and getIncentivizedCredit build a new object on every call. The request
 * id, slot type and attempted-load flag can change after construction, and nothing here
 * synchronizes them.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.model.thirdpartytargeting.ThirdPartyTargeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of a select-ads answer, read from the ad engine's JSON. Optional timing values that are
 * absent read as 0, except the provider timeout and the interstitial close delay, which read as
 * -1 ("use the configuration").
 */
public class LineItem {
    /**
     * Fallback for getPriority when the JSON has no "priority" field.
     */
    public static final int LOWEST_PRIORITY = 0;

    public enum AdSlotType {
        Banner("banner"), Interstitial("interstitial"), Prestitial("prestitial"), Rewarded("rewarded"),
        CustomContent("customContent");

        private final String mKey;

        AdSlotType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Linear search over the constants. It returns null for an unknown key, and also for a
         * missing field, because optString then gives an empty string. Callers of getAdSlotType
         * must therefore handle null.
         */
        static AdSlotType fromKey(String key) {
            for (AdSlotType type : values()) {
                if (type.mKey.equals(key)) return type;
            }
            return null;
        }
    }

    public enum AdCreativeType {
        Image("image"), Rich("rich"), Video("video"), ThirdParty("thirdParty");

        private final String mKey;

        AdCreativeType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Same lookup as AdSlotType.fromKey: an unknown or absent "creativeType" gives null.
         */
        static AdCreativeType fromKey(String key) {
            for (AdCreativeType type : values()) {
                if (type.mKey.equals(key)) return type;
            }
            return null;
        }
    }

    /**
     * Rules a line item sets on the client's own targeting values: each key must be present and
     * equal to the rule's value, or to one of the rule's values when the rule is a list. A list
     * value on the client matches when any of its elements does.
     */
    public static class ClientTargeting {
        private final JSONObject mRules;

        ClientTargeting(JSONObject rules) {
            mRules = rules;
        }

        /**
         * A missing client key becomes a one-element list holding null. Null never matches, so one
         * absent key fails the whole check. A rules object with no keys returns true. Example:
         * rules {"level":["1","2"]} and targeting {"level":[5,2]}: "5" fails, "2" matches the
         * list, so the key passes.
         */
        public boolean evaluate(Map<String, Object> targeting) {
            for (Iterator<String> keys = mRules.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = targeting.get(key);
                List<?> values = value instanceof List ? (List<?>) value : Collections.singletonList(value);
                boolean matched = false;
                for (Object item : values) {
                    // The |= keeps scanning after a hit, so the result is true as soon as any
                    // element has matched. Client values are compared by their toString form.
                    matched |= item != null && matchesRule(mRules.opt(key), item.toString());
                }
                if (!matched) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A JSONArray rule allows any of its elements, each read with optString. Any other rule is
         * compared by String.valueOf, so a numeric rule 10 matches the client value "10".
         */
        private static boolean matchesRule(Object rule, String value) {
            if (rule instanceof JSONArray) {
                JSONArray allowed = (JSONArray) rule;
                for (int i = 0; i < allowed.length(); i++) {
                    if (value.equals(allowed.optString(i))) return true;
                }
                return false;
            }
            return value.equals(String.valueOf(rule));
        }
    }

    /**
     * Kept whole so that the lazily read getters below can look up their fields when asked.
     */
    private final JSONObject mJson;
    private final String mAdSlotName;
    private String mRequestId;
    private AdSlotType mAdSlotType;
    private final AdCreativeType mAdCreativeType;
    /**
     * Filled by the constructor. getAdContents hands out this list itself, so callers share it.
     */
    private final List<AdContent> mAdContents = new ArrayList<>();
    private final List<String> mTrackingUrls = new ArrayList<>();
    private final IncentivizedReward mReward;
    private boolean mAttemptedLoad;

    /**
     * @throws JSONException When an ad content is malformed.
     */
    public LineItem(JSONObject json, String adSlotName, String requestId) throws JSONException {
        // Contents and tracking urls are parsed before the reward. A malformed content entry
        // throws out of the constructor, and no line item is created.
        mJson = json;
        mAdSlotName = adSlotName;
        mRequestId = requestId;
        // May store null; see fromKey.
        mAdSlotType = AdSlotType.fromKey(json.optString("adSlotType"));
        mAdCreativeType = AdCreativeType.fromKey(json.optString("creativeType"));
        JSONArray contents = json.optJSONArray("contents");
        // The null check sits in the loop condition, so a missing "contents" array leaves the list
        // empty and hasAdContent false.
        for (int i = 0; contents != null && i < contents.length(); i++) {
            mAdContents.add(new AdContent(contents.getJSONObject(i)));
        }
        JSONArray urls = json.optJSONArray("trackingUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            mTrackingUrls.add(urls.getString(i));
        }
        JSONObject reward = json.optJSONObject("reward");
        // A null reward is what makes isIncentivized false.
        mReward = reward == null ? null : new IncentivizedReward(reward);
    }

    public long getLineItemId() { return mJson.optLong("lineItemId"); }

    public long getCreativeId() { return mJson.optLong("creativeId"); }

    /**
     * Null rather than an empty string when the field is absent.
     */
    public String getImpressionId() { return mJson.optString("impressionId", null); }

    public String getProviderId() { return mJson.optString("providerId", null); }

    public String getW2EActivityId() { return mJson.optString("activityId", null); }

    public String getRedirectURL() { return mJson.optString("redirectUrl", null); }

    public String getIncentivizedCongratsMsg() { return mJson.optString("congratsMessage", null); }

    public String getAdSlotName() { return mAdSlotName; }

    public String getRequestId() { return mRequestId; }

    /**
     * Package-private, so only code in this package can move a line item to another request.
     */
    void setRequestId(String requestId) { mRequestId = requestId; }

    public AdSlotType getAdSlotType() { return mAdSlotType; }

    public void setAdSlotType(AdSlotType adSlotType) { mAdSlotType = adSlotType; }

    public AdCreativeType getAdCreativeType() { return mAdCreativeType; }

    public List<AdContent> getAdContents() { return mAdContents; }

    public boolean hasAdContent() { return !mAdContents.isEmpty(); }

    public List<String> getTrackingUrls() { return mTrackingUrls; }

    /**
     * Caps read 0 when the field is absent.
     */
    public int getImpressionCap() { return mJson.optInt("impressionCap"); }

    public int getEventCap() { return mJson.optInt("eventCap"); }

    public int getEventDailyCap() { return mJson.optInt("eventDailyCap"); }

    /** Seconds; 0 when the ad sets none. */
    public int getRotationInterval() { return mJson.optInt("rotationInterval"); }

    public int getRotationCap() { return mJson.optInt("rotationCap"); }

    /** Seconds; -1 when the ad sets none. */
    public int getProviderTimeout() { return mJson.optInt("providerTimeout", -1); }

    /** Seconds; 0 when the ad sets none. */
    public int getPrecacheTTL() { return mJson.optInt("precacheTTL"); }

    /** Seconds; -1 when the ad sets none. */
    public int getInterstitialCloseDelay() { return mJson.optInt("interstitialCloseDelay", -1); }

    /** Seconds; 0 when the ad sets none. */
    public int getPrestitialLoadInterval() { return mJson.optInt("prestitialLoadInterval"); }

    /** Higher is preferred. */
    public int getPriority() { return mJson.optInt("priority", LOWEST_PRIORITY); }

    /** A Toast duration. */
    public int getToastDuration() { return mJson.optInt("toastDuration"); }

    public boolean shouldCloseOnClickthrough() { return mJson.optBoolean("closeOnClickthrough"); }

    public boolean hasInternalFeaturesAccess() { return mJson.optBoolean("internalFeaturesAccess"); }

    public boolean getUseThirdPartyRefreshRate() { return mJson.optBoolean("useThirdPartyRefreshRate"); }

    /**
     * Only an object counts. A field holding any other JSON type reads as no targeting, in
     * agreement with getClientTargeting returning null.
     */
    public boolean hasClientTargeting() { return mJson.optJSONObject("clientTargeting") != null; }

    /**
     * A new ClientTargeting on each call, wrapping the kept rules object.
     */
    public ClientTargeting getClientTargeting() {
        JSONObject rules = mJson.optJSONObject("clientTargeting");
        return rules == null ? null : new ClientTargeting(rules);
    }

    /**
     * Null when the field is absent, so callers must check before calling get.
     */
    public ThirdPartyTargeting getThirdPartyTargeting() {
        JSONObject targeting = mJson.optJSONObject("thirdPartyTargeting");
        return targeting == null ? null : new ThirdPartyTargeting(targeting);
    }

    /** Texts of the watch-to-earn dialogs by key; empty when the ad has none. */
    public Map<String, String> getWatchToEarnLocalizationMap() {
        // A fresh map on each call, so callers may change it freely.
        Map<String, String> map = new HashMap<>();
        JSONObject texts = mJson.optJSONObject("watchToEarnLocalization");
        // Without a texts object, an empty iterator stands in, so texts is never dereferenced.
        // Values that are not strings are stored in their optString string form.
        for (Iterator<String> keys = texts == null ? Collections.<String>emptyIterator() : texts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, texts.optString(key));
        }
        return map;
    }

    public boolean isIncentivized() { return mReward != null; }

    public IncentivizedReward getIncentivizedReward() { return mReward; }

    /**
     * @return A new credit from the ad's reward claim, or null when the ad carries none.
     */
    public IncentivizedCredit getIncentivizedCredit() {
        // The credit is read from the "credit" object, not from "reward". An ad can carry a reward
        // without a credit, and then the result is null.
        JSONObject credit = mJson.optJSONObject("credit");
        if (credit == null) {
            return null;
        }
        // Absent fields become null. A credit missing "rewardClaim" therefore fails
        // IncentivizedCredit.hasRequiredFields.
        return new IncentivizedCredit(mAdSlotName, getImpressionId(), credit.optString("rewardClaim", null),
                credit.optString("rewardClaimSignature", null), credit.optString("providerPayload", null),
                credit.optString("providerPayloadSignature", null));
    }

    /**
     * Set by onAttemptedLoad and cleared only by resetAttemptedLoad.
     */
    public boolean hasAttemptedLoad() { return mAttemptedLoad; }

    public void onAttemptedLoad() { mAttemptedLoad = true; }

    public void resetAttemptedLoad() { mAttemptedLoad = false; }
}
