package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MRAID features a host offers its creative: phone calls and texts when the device has
 * telephony, and inline video when the host plays videos in place.
 */
public class MRAIDSupportedFeatures {
    private final boolean mTelephony;
    private final boolean mInlineVideo;

    public MRAIDSupportedFeatures(Context context) {
        this(context, true);
    }

    public MRAIDSupportedFeatures(Context context, boolean inlineVideo) {
        mTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        mInlineVideo = inlineVideo;
    }

    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("sms", mTelephony).put("tel", mTelephony).put("calendar", false)
                    .put("storePicture", false).put("inlineVideo", mInlineVideo);
        } catch (JSONException e) {
            // only non-finite numbers are refused
        }
        return json;
    }
}
