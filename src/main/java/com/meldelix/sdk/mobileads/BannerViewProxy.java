package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

/**
 * The banner view as an AdContainer: it shows the ad content; a banner has no overlays, no close
 * button and cannot be closed.
 */
class BannerViewProxy implements AdContainer {
    private final BannerView mBannerView;

    BannerViewProxy(BannerView bannerView) {
        mBannerView = bannerView;
    }

    @Override
    public Context getContext() {
        return mBannerView.getContext();
    }

    @Override
    public void showAd(View adContentView) {
        mBannerView.showAd(adContentView);
    }

    @Override
    public void showAdOverlay(View adOverlayView) {
    }

    @Override
    public void showAdOverlayCentred(View adOverlayView) {
    }

    @Override
    public void hideOverlay(View adOverlayView) {
    }

    @Override
    public void showCloseButton() {
    }

    @Override
    public void hideCloseButton() {
    }

    @Override
    public void closeAd() {
    }
}
