// Stand-in for HasOffers/TUNE MobileAppTracker (an attribution service for ad campaigns, not
// rebuilt): init makes the instance; instead of sending, it keeps a line for each id set, session
// and event it would send (getSent).
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker sInstance;
    private final List<String> sent = new ArrayList<String>();

    private MobileAppTracker(String advertiserId) {
        sent.add("init " + advertiserId);
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker(advertiserId);
        return sInstance;
    }

    public static MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setUserId(String userId) {
        sent.add("userId " + userId);
    }

    public void setAndroidId(String androidId) {
        sent.add("androidId " + androidId);
    }

    public void measureSession() {
        sent.add("session");
    }

    public void measureEvent(MATEvent event) {
        sent.add("event " + event);
    }

    public void setReferralSources(Activity activity) {
        sent.add("referral " + activity.getIntent());
    }

    public List<String> getSent() {
        return sent;
    }
}
