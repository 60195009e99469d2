/*
 * Both methods resolve a drawable id through AdResource for the given context and load it with the
 * older, theme-less getDrawable call.
 */
package com.meldelix.sdk.mobileads.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meldelix.sdk.mobileads.AdResource;

/**
 * The close button's pressed (on) and normal (off) images.
 */
public class ZAPImage {
    @SuppressWarnings("deprecation")
    public static Drawable getCloseButtonOnDrawable(Context context) {
        // A null context fails here with a NullPointerException.
        return context.getResources().getDrawable(AdResource.drawable.btn_close_on.id(context));
    }

    @SuppressWarnings("deprecation")
    public static Drawable getCloseButtonOffDrawable(Context context) {
        return context.getResources().getDrawable(AdResource.drawable.btn_close_off.id(context));
    }
}
