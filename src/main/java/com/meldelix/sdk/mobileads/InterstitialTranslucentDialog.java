package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import java.util.ArrayList;

/**
 * Full-screen translucent dialog that holds one ad view, a close button that survives ad swaps,
 * and optional overlays. The delegate is looked up by id and receives every lifecycle and close
 * request.
 */
public class InterstitialTranslucentDialog extends Dialog implements AdContainer {
    private InterstitialAdContainerDelegate mAdContainerDelegate;
    private ImageButton mCloseButton;
    private boolean mPaused;
    private boolean mClosed;

    private RelativeLayout.LayoutParams mWrapContentCenteredLayoutParams;
    private RelativeLayout mContainerLayout;
    private View mProgressBackgroundView;
    private RelativeLayout.LayoutParams mMatchParentCenteredLayoutParams;
    // Keep track of whether we received onWindowFocusChanged(false).
    private boolean mReceivedWindowFocusChangedFalse = false;

    public InterstitialTranslucentDialog(Context context, int delegateId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Volume keys control the media stream while this dialog is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup the RelativeLayout which is the root of all views added.
        this.mContainerLayout = new InterstitialContainerLayout(context);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.setContentView(this.mContainerLayout, contentLayoutParams);

        // Setup an attempt to have the creative centered as the creative may have a specific size.
        this.mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        this.mWrapContentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.mMatchParentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Setup the close button, hidden until requested.
        this.setupCloseButton();

        // Show the waiting view until the ad is shown.
        this.showWaitingView(mMatchParentCenteredLayoutParams);

        // Notify the delegate that the container was created successfully.
        this.mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(delegateId);

        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerCreated(this);
        } else {
            // No delegate is registered for this id, so the dialog closes at once.
            this.closeAd();
         }
    }

    /**
     * Add the supplied view to the top of the dialogs content and hide the waiting view (loading indicator)
     * if one is present.
     */
    public void showAd(View v) {

        // The loading view is detached from whatever parent holds it, and the field is cleared so
        // it is not removed twice.
        if (this.mProgressBackgroundView != null) {
            ViewGroup parent = (ViewGroup)this.mProgressBackgroundView.getParent();

            if (parent != null) {
                parent.removeView(this.mProgressBackgroundView);
            }

            this.mProgressBackgroundView = null;
        }

        // Remove all views, assuming everything but the close button is a previous ad.
        resetContainerContent();

        if (v != null) {
            this.mContainerLayout.addView(v, this.mMatchParentCenteredLayoutParams);
        }
        // This must run after the ad is added, or the new ad would cover the close button.
        this.mContainerLayout.bringChildToFront(this.mCloseButton);

        // instanceof is false for null, so a null view keeps the current background.
        if ((v instanceof MRAIDWebView) && ((MRAIDWebView)v).isTransparent()) {
            this.mContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Add the supplied view to the top of the dialogs content.
     */
    public void showAdOverlay(View v) {
        // This uses the view's own layout params if it has any, otherwise wrap-content with no
        // rules, which puts it at the top-left.
        this.mContainerLayout.addView(v);
        // The overlay also goes above the close button; showCloseButton raises the button again.
        v.bringToFront();
    }

    /**
     * Add the supplied view to the middle of dialogs content.
     */
    public void showAdOverlayCentred(View v) {
        this.mContainerLayout.addView(v, this.mWrapContentCenteredLayoutParams);
        v.bringToFront();
    }

    /**
     * Remove the supplied overlay if it belongs to this dialog.
     */
    public void hideOverlay(View v) {
        // This ignores null and views attached to another parent, so calling it twice or with a
        // stranger view does nothing.
        if (v != null && v.getParent() == mContainerLayout) {
            this.mContainerLayout.removeView(v);
        }
    }

    /**
     * Release the content and dismiss the dialog, once: marked closed first, so onDestroy tells
     * the delegate, whose completion then closes the ad again.
     */
    public void closeAd() {
        if (this.mClosed) {
            return;
        }
        this.mClosed = true;
        onDestroy();
        this.dismiss();
    }

    /**
     * Bring the close button to the top.
     */
    public void showCloseButton() {
        this.mCloseButton.setVisibility(View.VISIBLE);
        this.mCloseButton.bringToFront();
    }

    /**
     * Hide the close button.
     */
    public void hideCloseButton() {
        // INVISIBLE keeps the button's layout space, unlike the GONE used at setup.
        this.mCloseButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Overriding the back button feature.
     */
    public void onBackPressed() {
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onUserRequestedClose(this);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The visible callback fires only when focus returns after a loss. The first focus gain
        // after showing never fires it. If mPaused is set when focus returns, the flag stays true
        // and the next unpaused gain fires it.
        if (!hasFocus) {
            // Noted that onWindowFocusChanged(false) was called.
            this.mReceivedWindowFocusChangedFalse = true;
        } else {
            if (!mPaused) {
                if (this.mReceivedWindowFocusChangedFalse) {
                    // Only notify the delegate when focus returns after it was lost.
                    if (this.mAdContainerDelegate != null) {
                        this.mAdContainerDelegate.onAdContainerVisible(this);
                    }
                    this.mReceivedWindowFocusChangedFalse = false;
                }
            }
        }
    }

    public void onDestroy() {
        // Remove all views.
        if (this.mContainerLayout != null) {
            // This also removes the close button, unlike resetContainerContent.
            this.mContainerLayout.removeAllViews();
        }

        // Once the ad has been closed, notify the delegate that the container is destroyed.
        if (this.mClosed && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerDestroyed(this);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Setup the close (X) button which can be pressed without the need to rely on a javascript interface.
     */
    @SuppressLint("NewApi")
    private void setupCloseButton() {
        this.mCloseButton = new ImageButton(this.getContext());

        // setBackground exists from API 16; older devices get the same drawable through the
        // deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.mCloseButton.setBackground(this.closeButton());
        } else {
            this.mCloseButton.setBackgroundDrawable(this.closeButton());
        }

        this.mCloseButton.setVisibility(View.GONE);

        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A click only asks the delegate to close; the dialog never dismisses itself here.
                InterstitialTranslucentDialog.this.mAdContainerDelegate.onUserRequestedClose(InterstitialTranslucentDialog.this);
            }
        });

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The close button is the first child added. The waiting view and ads are added after it,
        // so they are stacked above it until it is brought to the front again.
        this.mContainerLayout.addView(this.mCloseButton, buttonLayoutParams);
    }

    /**
     * Create the close button background with a pressed state and a default state.
     */
    @SuppressWarnings("deprecation")
    private Drawable closeButton() {
        Context c = this.getContext();
        Drawable d1 = c.getResources().getDrawable(AdResource.drawable.btn_close_on.id(c));
        Drawable d2 = c.getResources().getDrawable(AdResource.drawable.btn_close_off.id(c));
        // StateListDrawable uses the first state that matches, so pressed must come before
        // focused, and the wildcard must be last or it would hide both.
        StateListDrawable states = new StateListDrawable();

        // Pressed/On.
        states.addState(new int[] {android.R.attr.state_pressed}, d1);

        // Focused/Off.
        states.addState(new int[] {android.R.attr.state_focused}, d2);

        // Default/Off.
        states.addState(StateSet.WILD_CARD, d2);

        return states;
    }

    ///////////////////////////////////////////////////////////////////

    /**
     * Draw the "Loading" over the interstitial dialog.
     */
    private void showWaitingView(RelativeLayout.LayoutParams layoutParams) {
        this.mProgressBackgroundView = this.progressLayout();
        this.mProgressBackgroundView.setVisibility(View.VISIBLE);

        if (this.mProgressBackgroundView != null){
            this.mContainerLayout.addView(this.mProgressBackgroundView, layoutParams);
        }
    }

    /**
     * Create the default "Loading" view.
     */
    private RelativeLayout progressLayout() {
        RelativeLayout layout = new RelativeLayout(this.getContext());
        // A black background covers the translucent window while the ad loads.
        layout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutParams);

        // Centered progress bar.
        ProgressBar progressBar = new ProgressBar(this.getContext());
        progressBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (progressBar != null) {
            layout.addView(progressBar, spinnerParams);
        }

        return layout;
    }

    ///////////////////////////////////////////////////////////////////

    /**
     * Remove every view except the close button.
     */
    private void resetContainerContent() {
        // Make sure the parent exist.
        if ((mContainerLayout == null) || (mContainerLayout.getChildCount() == 0)) { return; }

        // Collect the views to remove.
        int childCount = this.mContainerLayout.getChildCount();
        ArrayList<View> viewsForRemoval = new ArrayList<View>();

        for (int i = 0; i < childCount; i++) {
            // Views are collected first and removed afterwards, because removing inside this loop
            // would shift the indices and skip children.
            View child = this.mContainerLayout.getChildAt(i);

            // Keep the close button.
            if (child != this.mCloseButton) {
                viewsForRemoval.add(child);
            }
        }

        // Remove the interstitial views.
        for(View view : viewsForRemoval) {
            this.mContainerLayout.removeView(view);
        }
    }
}
