// Stand-in for SafeDK's DexBridge (an SDK-monitoring service, not rebuilt): every SDK is enabled,
// measures go to StartTimeStats, the "empty object" of a disabled call is "" for a String, and
// a startup provider starts SafeDK with its context.
package com.safedk.android.internal;

import android.content.ContentProvider;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.utils.Logger;

public class DexBridge {
    public static boolean isSDKEnabled(String sdkPackage) {
        return true;
    }

    /** Takes "package|signature" and starts the measure when the package is enabled. */
    public static boolean startMeasureIfSDKEnabled(String packageAndSignature) {
        int bar = packageAndSignature.indexOf('|');
        String sdkPackage = bar < 0 ? packageAndSignature : packageAndSignature.substring(0, bar);
        if (!isSDKEnabled(sdkPackage)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdkPackage, packageAndSignature.substring(bar + 1));
        return true;
    }

    public static Object generateEmptyObject(String descriptor) {
        return "Ljava/lang/String;".equals(descriptor) ? "" : null;
    }

    public static void providerOnCreateBefore(ContentProvider provider) {
        Logger.d("SafeDK: provider onCreate " + provider.getClass().getName());
        SafeDK.start(provider.getContext());
    }
}
