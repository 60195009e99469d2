package com.meldelix.googleplay.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The one place where the Cocos2d-x activity's lifecycle reaches the game's plug-ins.
 * SonarFrameworkActivity calls each method after the engine has run its own part.
 */
public class SonarFrameworkFunctions {
    private final Activity activity;

    public SonarFrameworkFunctions(Activity activity) throws ClassNotFoundException {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        com.meldelix.notification.AndroidNotification.SaveLaunchNotification(activity, activity.getIntent());
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        com.meldelix.notification.AndroidNotification.paused = false;
    }

    public void onPause() {
        com.meldelix.notification.AndroidNotification.paused = true;
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** @return true when a plug-in handled the back press */
    public boolean onBackPressed() {
        return false;
    }
}
