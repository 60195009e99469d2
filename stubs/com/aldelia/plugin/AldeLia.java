// Stand-in for the AldeLia SDK (an outside SDK, not rebuilt): it keeps the activity it is
// initialised with and the last lifecycle call it got, and handles no result or back press.
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Intent;

public class AldeLia {
    private static Activity sActivity;
    private static String sLastCall;

    public static void init(Activity activity) {
        sActivity = activity;
        sLastCall = "init";
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        sLastCall = "onActivityResult";
        return false;
    }

    public static void onStart() {
        sLastCall = "onStart";
    }

    public static void onStop() {
        sLastCall = "onStop";
    }

    public static void onResume() {
        sLastCall = "onResume";
    }

    public static void onPause() {
        sLastCall = "onPause";
    }

    public static boolean onBackPressed() {
        sLastCall = "onBackPressed";
        return false;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getLastCall() {
        return sLastCall;
    }
}
