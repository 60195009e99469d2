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
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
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
