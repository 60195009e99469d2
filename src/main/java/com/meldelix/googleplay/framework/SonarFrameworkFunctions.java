package com.meldelix.googleplay.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.meldelix.dst.DeviceUtils;
import com.meldelix.uawrap.UserAcquisition.Tracker;

/**
 * The one place where the Cocos2d-x activity's lifecycle reaches the game's plug-ins.
 * SonarFrameworkActivity calls each lifecycle method after the engine has run its own part; the
 * back press comes here first.
 */
public class SonarFrameworkFunctions {
    private final Activity activity;

    public SonarFrameworkFunctions(Activity activity) throws ClassNotFoundException {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        com.meldelix.notification.AndroidNotification.SaveLaunchNotification(activity, activity.getIntent());
        watchSafeArea();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        com.meldelix.notification.AndroidNotification.paused = false;
        DeviceUtils.setIsFullScreen((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Tracker.OnActivityResume();
    }

    public void onPause() {
        com.meldelix.notification.AndroidNotification.paused = true;
        Tracker.OnActivityPause();
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) { // NativeShareManager's share chooser came back: it waits for this broadcast
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getPackageName() + ".NativeShareComplete"));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** @return true when a plug-in handled the back press */
    public boolean onBackPressed() {
        return false;
    }

    /** The display cutout's safe insets (API 28+) become DeviceUtils' safe area when the window gets its insets. */
    private void watchSafeArea() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    DeviceUtils.setSafeAreaInsets(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
                }
                return view.onApplyWindowInsets(insets);
            }
        });
    }
}
