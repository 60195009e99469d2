package com.meldelix.sdk.mobileads.model;

import org.json.JSONObject;

/**
 * Builds the display events that are sent directly, outside the report service, with the same
 * names and keys the report service uses. The given parameters are the base of each event.
 */
public class AdEventFactory {

    public static AdEvent impression(JSONObject params) {
        return new AdEvent("impression", params);
    }

    public static AdEvent displayedAd(JSONObject params, long attemptMs, int rotationCount) {
        AdEvent event = new AdEvent("displayedAd", params);
        event.set("attemptMs", attemptMs);
        event.set("rotationCount", rotationCount);
        return event;
    }

    public static AdEvent dismissedAd(JSONObject params, long displayMs) {
        AdEvent event = new AdEvent("dismissedAd", params);
        event.set("displayMs", displayMs);
        return event;
    }

    public static AdEvent failedAd(JSONObject params, long attemptMs, int rotationCount,
                                   AdEvent.FailedAdCause cause, String message) {
        AdEvent event = new AdEvent("failedAd", params);
        event.set("attemptMs", attemptMs);
        event.set("rotationCount", rotationCount);
        event.set("cause", cause.causeString);
        event.set("message", message);
        return event;
    }

    public static AdEvent click(JSONObject params, String url) {
        AdEvent event = new AdEvent("click", params);
        event.set("url", url);
        return event;
    }

    public static AdEvent activityClientComplete(JSONObject params) {
        return new AdEvent("activity_client_complete", params);
    }
}
