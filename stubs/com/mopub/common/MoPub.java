// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): location setting, SDK
// initialisation that finishes on the main thread, and the personal-information manager.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    public enum LocationAwareness { NORMAL, DISABLED }

    private static final PersonalInfoManager sPersonalInfoManager = new PersonalInfoManager();
    private static LocationAwareness sLocationAwareness = LocationAwareness.NORMAL;

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
        sLocationAwareness = locationAwareness;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        Log.d("MoPub", "initialize with " + configuration + ", location " + sLocationAwareness);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onInitializationFinished();
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }
}
