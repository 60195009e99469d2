package com.meldelix.sdk.mobileads.mraid.util;

import android.content.Context;

import com.meldelix.sdk.mobileads.util.IntentHelper;

/**
 * A click-through url, opened outside the app.
 */
public class URLRedirect {
    private final String mUrl;

    public URLRedirect(String url) {
        mUrl = url;
    }

    /**
     * @return True when an app was started for the url.
     */
    public boolean open(Context context) {
        return IntentHelper.launchBrowser(context, mUrl);
    }
}
