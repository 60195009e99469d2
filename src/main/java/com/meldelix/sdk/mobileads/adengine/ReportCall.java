/*
 * Sends a batch of events as one "reportEvents" request and hands the same list to the
 * ReportResult, so the caller can tell which events an answer covers and send them again.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics events to the ad engine: params {"events": [{"name", "params"}, ...]}.
 */
public class ReportCall extends AdEngineMethodCall<ReportResult> {
    /**
     * Stored as given, not copied; the result shares this list.
     */
    private final List<AdEvent> mEvents;

    public ReportCall(Context context, List<AdEvent> events, int clientId) {
        super(context, "reportEvents", clientId);
        mEvents = events;
    }

    public ReportCall(Context context, AdEvent event, int clientId) {
        // singletonList is fixed-size, so the list later returned by the result cannot be changed.
        this(context, Collections.singletonList(event), clientId);
    }

    @Override
    protected void addMethodParameters(JSONObject params) throws JSONException {
        JSONArray events = new JSONArray();
        for (AdEvent event : mEvents) {
            events.put(event.toJSON());
        }
        params.put("events", events);
    }

    @Override
    public ReportResult createResult(SimpleHttpResponse response) {
        return new ReportResult(mContext, response, mEvents);
    }
}
