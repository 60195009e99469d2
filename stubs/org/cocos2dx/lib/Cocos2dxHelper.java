// Stand-in for the Cocos2d-x engine's helper (a game engine, not rebuilt): the current activity
// and whether it is in front, as Cocos2dxActivity reports them.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static boolean sActivityVisible;

    public static Activity getActivity() {
        return sActivity;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    static void setActivity(Activity activity) {
        sActivity = activity;
    }

    static void setActivityVisible(boolean visible) {
        sActivityVisible = visible;
    }
}
