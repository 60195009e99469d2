package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * The report-events answer, with the events it is about.
 */
public class ReportResult extends AdEngineResult {
    private final List<AdEvent> mEvents;

    public ReportResult(Context context, SimpleHttpResponse response, List<AdEvent> events) {
        super(context, response);
        mEvents = events;
    }

    public List<AdEvent> getEvents() {
        return mEvents;
    }

    /**
     * Whether sending the same events again may succeed: yes when no answer came, for a server
     * error (5xx) and when the ad engine's error allows it (its "shouldRetry", true if absent);
     * no for a refused request (4xx) and for a malformed answer.
     */
    public boolean shouldRetry() {
        if (isSuccess()) {
            return false;
        }
        int status = getHttpResponse().getStatusCode();
        if (status == 0 || status >= 500) {
            return true;
        }
        JSONObject error = getErrors() == null ? null : getErrors().optJSONObject(0);
        return status == 200 && error != null && error.optBoolean("shouldRetry", true);
    }
}
