/*
 * Holds the safe-area insets and a full-screen flag in static fields, so every instance's getters
 * read the values set through the static setters.
 */
package com.meldelix.dst;

public class DeviceUtils {
    private static int topInset = 0;
    private static int bottomInset = 0;
    private static boolean isFullScreenEnabled = false;

    public float DeviceUtils_GetSafeAreaInsetTop() {
        return topInset;
    }

    public float DeviceUtils_GetSafeAreaInsetBottom() {
        return bottomInset;
    }

    public boolean DeviceUtils_IsFullScreenEnabled() {
        return isFullScreenEnabled;
    }

    public static void setSafeAreaInsets(int top, int bottom) {
        // Insets are stored only while both are still zero, so the first nonzero pair sticks: for
        // example, (40, 20) followed by (0, 0) leaves 40 and 20.
        if (topInset == 0 && bottomInset == 0) {
            topInset = top;
            bottomInset = bottom;
        }
    }

    public static void setIsFullScreen(boolean isFullScreen) {
        isFullScreenEnabled = isFullScreen;
    }
}
