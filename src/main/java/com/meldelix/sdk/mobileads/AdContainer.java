package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

/**
 * Where a creative adapter shows its content: the banner view or a full-screen container.
 */
public interface AdContainer {
    Context getContext();

    /** Replaces the container's ad content with the given view. */
    void showAd(View adContentView);

    void showAdOverlay(View adOverlayView);

    void showAdOverlayCentred(View adOverlayView);

    void hideOverlay(View adOverlayView);

    void showCloseButton();

    void hideCloseButton();

    void closeAd();
}
