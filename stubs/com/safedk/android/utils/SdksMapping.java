// Stand-in for SafeDK's SDK table (an SDK-monitoring service, not rebuilt): the SDK packages this
// app's code names, with the SDK names its logs use; an SDK's id is a name-based UUID of its package.
package com.safedk.android.utils;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SdksMapping {
    private static final Map<String, String> NAMES = new LinkedHashMap<String, String>();

    static {
        NAMES.put("com.adjust", "Adjust");
        NAMES.put("com.aldelia", "AldeLia");
        NAMES.put("com.amazon.device.ads", "AmazonAds");
        NAMES.put("org.coco2dx", "Cocos2D");
        NAMES.put("com.facebook.ads", "FacebookAudienceNetwork");
        NAMES.put("com.facebook", "Facebook");
        NAMES.put("com.google.android.gms.gcm", "GoogleCloudMessaging");
        NAMES.put("com.millennialmedia", "MillennialMedia");
        NAMES.put("com.mopub", "MoPub");
        NAMES.put("com.ixdenor.analytics", "MoatAnalytics");
        NAMES.put("org.OpenUDID", "OpenUDID");
        NAMES.put("com.squareup.picasso", "Picasso");
        NAMES.put("com.tune", "Tune");
        NAMES.put("com.vungle", "Vungle");
        NAMES.put("cz.msebera.android.httpclient", "httpclientandroid");
    }

    public static String getSdkUUIDByPackage(String sdkPackage) {
        return NAMES.containsKey(sdkPackage)
                ? UUID.nameUUIDFromBytes(sdkPackage.getBytes(Charset.forName("UTF-8"))).toString() : null;
    }

    /** The longest known SDK package that the class lies in, or null. */
    public static String getSdkPackageByClass(String className) {
        String found = null;
        for (String sdkPackage : NAMES.keySet()) {
            if (className.startsWith(sdkPackage + ".") && (found == null || sdkPackage.length() > found.length())) {
                found = sdkPackage;
            }
        }
        return found;
    }

    public static Iterable<String> getAllSdkNames() {
        return NAMES.values();
    }
}
