/*
 * Opens a url with an ACTION_VIEW intent, and returns false rather than throwing when there is no
 * context, no url or no activity that can handle it.
 */
package com.meldelix.sdk.mobileads.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentHelper {
    private static final String LOG_TAG = IntentHelper.class.getSimpleName();

    /**
     * Opens the url in a browser.
     *
     * @return True if an activity was started for it.
     */
    public static boolean launchBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the caller.
            AdLog.e(LOG_TAG, "No activity to open " + url);
            return false;
        }
    }
}
