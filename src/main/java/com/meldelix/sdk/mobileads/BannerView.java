package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * A view hosting banner ad content, exposing an AdContainer proxy for creative adapters.
 *
 */
public class BannerView extends RelativeLayout implements BannerAd {
    private static final String LOG_TAG = BannerView.class.getSimpleName();

    private BannerAdContainerDelegate mAdContainerDelegate;
    private BannerAd mBannerAd;
    private AdContainer mProxy;
    private View mContentView;
    private boolean mWebInteractionDisabled;
    ScreenReceiver mScreenReceiver;

    /**
     * Constructs a new BannerView
     *
     * @param context The activity context
     */
    BannerView(Context context) {
        super(context);
        // The proxy is created once here, so getAdContainer and every delegate callback hand out
        // the same instance for the life of the view.
        mProxy = new BannerViewProxy(this);
    }

    /**
     * Must run before any visibility, touch or BannerAd call, since those dereference
     * mAdContainerDelegate and mBannerAd, which stay null until now.
     */
    void initialize(BannerAd bannerAd, BannerAdContainerDelegate delegate) {
        mAdContainerDelegate = delegate;
        mBannerAd = bannerAd;

        // Each call registers a new receiver, and destroy unregisters only the one held in
        // mScreenReceiver, so this is meant to run once per view.
        registerScreenReceiver();
    }

    /**
     * Returns a proxy to this object for passing around to creative adapters.
     *
     * @return The AdContainer proxy
     */
    AdContainer getAdContainer() {
        // Return proxy that will give access to public container methods.
        return mProxy;
    }


    /**
     * Removes any previously shown view and shows the given view, if it is not null.
     *
     * @param adContent The view to show
     */
    void showAd(View adContent) {
        // Drops the previous content first so at most one content child is ever attached; a null
        // adContent just clears the banner.
        if (mContentView != null) {
            removeView(mContentView);
            mContentView = null;
        }

        // MATCH_PARENT fills the banner; CENTER_HORIZONTAL only matters when the child measures
        // narrower than the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContentView = adContent;
        if (mContentView != null) {
            addView(mContentView, layoutParams);
            mContentView.setVisibility(View.VISIBLE);
            // Keeps the new content drawn above any other children of this layout.
            mContentView.bringToFront();
        }
    }

    public BannerAdContainerDelegate getBannerAdContainerDelegate() {
        return mAdContainerDelegate;
    }

    public BannerAd getBannerAd() {
        return mBannerAd;
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#destroy()
     */
    @Override
    public void destroy() {
        // The null check and reset stop a second destroy from unregistering again, which the
        // platform rejects with IllegalArgumentException.
        if (mScreenReceiver != null) {
            getContext().unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }

        // The receiver is gone by now, so no later screen broadcast is forwarded to the destroyed
        // ad.
        mBannerAd.destroy();
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#precache()
     */
    @Override
    public void precache() {
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#addTargetingParameter(java.lang.String, com.meldelix.sdk.mobileads.AdTargetingValue)
     */
    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mBannerAd.addTargetingParameter(key, value);
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#removeTargetingParameter(java.lang.String)
     */
    @Override
    public void removeTargetingParameter(String key) {
        mBannerAd.removeTargetingParameter(key);
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#removeAllTargetingParameters()
     */
    @Override
    public void removeAllTargetingParameters() {
        mBannerAd.removeAllTargetingParameters();
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#setDelegate(com.meldelix.sdk.mobileads.BannerAdDelegate)
     */
    @Override
    public void setDelegate(BannerAdDelegate bannerAdDelegate) {
        mBannerAd.setDelegate(bannerAdDelegate);
    }


    //================================
    // Screen Rotation Handling
    //================================
    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#onViewHidden()
     */
    @Override
    public void onViewHidden() {
        // Order matters: the wrapped ad hears about hiding before the delegate does.
        mBannerAd.onViewHidden();
        mAdContainerDelegate.onAdContainerHidden(mProxy);
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#onViewShown()
     */
    @Override
    public void onViewShown() {
        mBannerAd.onViewShown();
        mAdContainerDelegate.onAdContainerVisible(mProxy);
    }
    //================================

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#disableWebViewInteraction()
     */
    @Override
    public void disableWebViewInteraction() {
        // Read by onInterceptTouchEvent; nothing here sets it back to false, so once disabled it
        // stays disabled for this view.
        mWebInteractionDisabled = true;
        // Consume touch gestures so they are not passed to the web views in this
        // container; when the touch is released, explicitly cause a click ourselves.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only ACTION_UP triggers the explicit click. Every other action returns true
                // because consuming ACTION_DOWN is what lets the rest of the gesture, including
                // the up event, reach this listener.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    mAdContainerDelegate.doExplicitClick();
                    return false;
                }
                return true;
            }
        });
    }

    /*
     *  While web interaction is disabled, intercepts all touch gestures so they
     *  do not reach the child views.
     *
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes the whole gesture to this view's touch listener instead of the web
        // view children.
        return mWebInteractionDisabled;
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.BannerAd#setFacebookDelegate(com.meldelix.sdk.mobileads.FacebookDelegate)
     */
    @Override
    public void setFacebookDelegate(FacebookDelegate facebookDelegate) {
        mBannerAd.setFacebookDelegate(facebookDelegate);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // VISIBLE notifies only the delegate, not mBannerAd.onViewShown, while INVISIBLE and GONE
        // both go through onViewHidden, which notifies the ad and the delegate.
        if (visibility == VISIBLE) {
            mAdContainerDelegate.onAdContainerVisible(mProxy);
        } else {
            onViewHidden();
        }
    }

    private void registerScreenReceiver() {
        mScreenReceiver = new ScreenReceiver();
        // Visibility returns on USER_PRESENT, sent once the keyguard is dismissed, rather than on
        // SCREEN_ON, so a lit but still locked screen does not count as shown.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(mScreenReceiver, filter);
    }

    protected class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isShown limits the events to a banner actually on screen, so a detached or hidden
            // banner is not reported again.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && BannerView.this.isShown()) {
                if (AdLog.isEnabled()) {AdLog.d(LOG_TAG, "Rotation. Screen lock occurred");}
                BannerView.this.onViewHidden();
            } else if (Intent.ACTION_USER_PRESENT.equals(action) && BannerView.this.isShown()) {
                if (AdLog.isEnabled()) {AdLog.d(LOG_TAG, "Rotation. User is now present");}
                // Like the visible branch of onWindowVisibilityChanged, this notifies only the
                // delegate.
                BannerView.this.mAdContainerDelegate.onAdContainerVisible(mProxy);
            }
        }
    }

}
