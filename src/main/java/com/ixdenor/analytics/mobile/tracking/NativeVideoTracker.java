package com.ixdenor.analytics.mobile.tracking;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

/**
 * Tracks a video ad played by a MediaPlayer in a view.
 */
public interface NativeVideoTracker {
    void setDebug(boolean debug);

    void changeTargetView(View targetView);

    void dispatchEvent(MoatAdEvent event);

    void dispatchEvent(Map<String, Object> nativeEventMap);

    boolean trackVideoAd(Map<String, String> metadata, MediaPlayer player, View videoLayout);
}
