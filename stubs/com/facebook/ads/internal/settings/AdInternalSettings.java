// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): its test-mode
// setting, logged under the tag "FBAudienceNetwork".
package com.facebook.ads.internal.settings;

import android.util.Log;

public class AdInternalSettings {
    public static void setTestMode(boolean testMode) {
        Log.d("FBAudienceNetwork", "test mode " + (testMode ? "on" : "off"));
    }
}
