/*
 * Inert NativeVideoTracker. Its setters and both event dispatchers ignore their arguments, and
 * trackVideoAd returns false without touching the player or the layout.
 */
package com.ixdenor.analytics.mobile.tracking;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

class NoOpNativeVideoTracker implements NativeVideoTracker {
    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public void changeTargetView(View targetView) {

    }

    @Override
    public void dispatchEvent(MoatAdEvent event) {

    }

    @Override
    public void dispatchEvent(Map<String, Object> nativeEventMap) {

    }

    @Override
    public boolean trackVideoAd(Map<String, String> metadata, MediaPlayer player, View videoLayout) {
        return false;
    }
}
