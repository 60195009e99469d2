package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * The app resources the SDK uses, looked up by name in the app's package at run time.
 */
public final class AdResource {
    public enum drawable {
        btn_close_on, btn_close_off, timer_circle;

        public int id(Context context) {
            return lookUp(context, name(), "drawable");
        }
    }

    public enum layout {
        redirect, power_bar, timer;

        public int id(Context context) {
            return lookUp(context, name(), "layout");
        }
    }

    public enum id {
        redirectButton, powerBar, timerLabel, timerAnimationView;

        public int id(Context context) {
            return lookUp(context, name(), "id");
        }
    }

    public enum anim {
        fade_in, fade_out, timer_rotate;

        public int id(Context context) {
            return lookUp(context, name(), "anim");
        }
    }

    /**
     * @return The resource id, 0 when the app has no such resource.
     */
    private static int lookUp(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
