/*
 * Hosts an interstitial ad in a full-screen activity that serves as the AdContainer for a delegate
 * looked up by an id in the intent extras. onCreate builds a RelativeLayout with a hidden close
 * button and a black progress view, applies orientation settings from a JSON extra, then hands
 * itself to the delegate, or finishes at once if no delegate is found. Pause, resume and
 * window-focus callbacks report hidden and visible to the delegate. showAd swaps the progress view
 * and any earlier content for the ad view and keeps the close button on top. The delegate hears of
 * destruction only if closeAd ran first.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialActivity extends Activity implements AdContainer {

    /**
     * The extra under this key is a JSON string; the next two constants are the keys read from it.
     */
    public static final String INTENT_EXTRA_ORIENTATION_KEY = "orientationProperties";
    public static final String MRAID_ALLOW_ORIENTATION_CHANGES_KEY = "allowOrientationChange";
    public static final String MRAID_FORCE_ORIENTATION_KEY = "forceOrientation";

    /**
     * getInt yields 0 when this extra is absent, and that id is then passed to the provider.
     */
    static final String INTENT_EXTRA_DELEGATE_ID = "DELEGATE_ID";

    private InterstitialAdContainerDelegate mAdContainerDelegate;
    /**
     * Set when focus is lost and cleared when it returns, so that visibility is reported either by
     * onResume or by the focus regain, not both.
     */
    private boolean mReceivedWindowFocusChangedFalse = false;
    private RelativeLayout mContainerLayout;
    private RelativeLayout.LayoutParams mWrapContentCenteredLayoutParams;
    private RelativeLayout.LayoutParams mMatchParentCenteredLayoutParams;
    private ImageButton mCloseButton;
    private View mProgressBackgroundView;
    private boolean mPaused;
    /**
     * Set only by closeAd and read by onDestroy.
     */
    private boolean mClosed;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mContainerLayout = new InterstitialContainerLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setContentView(mContainerLayout, layoutParams);

        mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mWrapContentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mMatchParentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        setupCloseButton();

        // The progress view stays until showAd removes it.
        showWaitingView(mMatchParentCenteredLayoutParams);

        Bundle extras = getIntent().getExtras();

        int adContainerDelegateId = extras.getInt(INTENT_EXTRA_DELEGATE_ID);

        mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(adContainerDelegateId);

        if (extras.containsKey(INTENT_EXTRA_ORIENTATION_KEY)) {

            try {

                JSONObject orientationObj = new JSONObject(extras.getString(INTENT_EXTRA_ORIENTATION_KEY));

                // Orientation settings apply only when allowOrientationChange is present; if
                // forceOrientation is then missing, getString throws and neither setting is
                // applied.
                if (orientationObj.has(MRAID_ALLOW_ORIENTATION_CHANGES_KEY)) {

                    Boolean allowOrientationChanges = orientationObj.getBoolean(MRAID_ALLOW_ORIENTATION_CHANGES_KEY);
                    String forceOrientation = orientationObj.getString(MRAID_FORCE_ORIENTATION_KEY);

                    if (!TextUtils.isEmpty(forceOrientation)) {

                        // Maps any value other than landscape or portrait to none, which the next
                        // switch ignores, leaving the orientation unchanged.
                        switch (forceOrientation) {

                            case "landscape":
                                forceOrientation = "landscape";
                                break;

                            case "portrait":
                                forceOrientation = "portrait";
                                break;

                            default:
                                forceOrientation = "none";
                                break;
                        }

                        switch(forceOrientation)
                        {
                            case "landscape":
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;

                            case "portrait":
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                break;
                        }
                    }

                    // This call comes after any forced orientation, so it wins; for example
                    // allowOrientationChange false with forceOrientation landscape ends with
                    // NOSENSOR.
                    if (allowOrientationChanges == false) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    }
                }

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        // Without a delegate nothing can be shown, and closeAd sets mClosed, but onDestroy still
        // skips the callback because the delegate is null.
        if (null != mAdContainerDelegate) {
            mAdContainerDelegate.onAdContainerCreated(this);
        } else {
            // Delegate cannot be found, so we won't be able to do anything
            closeAd();
        }
    }

    /**
     * Removes all child views of the container before the activity is destroyed, so that
     * the activity and the contained webviews can be garbage collected.
     */
    @Override
    public void onDestroy() {
        if (mContainerLayout != null) {
            mContainerLayout.removeAllViews();
        }

        // A destroy that did not go through closeAd does not notify the delegate.
        if (mClosed && mAdContainerDelegate != null) {
            mAdContainerDelegate.onAdContainerDestroyed(this);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: a dialog takes focus without pausing the activity; when focus returns and the
        // activity is not paused, visible is reported once and the flag is reset.
        if (!hasFocus) {
            // Window focus has been lost
            mReceivedWindowFocusChangedFalse = true;
        } else if (!mPaused && mReceivedWindowFocusChangedFalse) {
            // Window focus gained after losing it
            if (mAdContainerDelegate != null) {
                mAdContainerDelegate.onAdContainerVisible(this);
            }
            // Reset, in case it's changes again.
            mReceivedWindowFocusChangedFalse = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
           // If focus was lost, visibility is left to onWindowFocusChanged when focus comes back.
           if (!mReceivedWindowFocusChangedFalse && null != mAdContainerDelegate) {
            mAdContainerDelegate.onAdContainerVisible(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks the focus callback from reporting visible until onResume runs again.
        mPaused = true;
        if (null != mAdContainerDelegate) {
            mAdContainerDelegate.onAdContainerHidden(this);
        }
    }

    private void showWaitingView(RelativeLayout.LayoutParams layoutParams) {
        mProgressBackgroundView = progressLayout();
        mProgressBackgroundView.setVisibility(View.VISIBLE);
        RelativeLayout parentView = mContainerLayout;
        View childView = mProgressBackgroundView;
        if(childView != null){
            parentView.addView(childView, layoutParams);
        }
    }

    @SuppressLint("NewApi")
    private void setupCloseButton() {
        mCloseButton = new ImageButton(this);
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mCloseButton.setBackground(closeButton());
        } else {
            mCloseButton.setBackgroundDrawable(closeButton());
        }
        // Stays out of layout until showCloseButton makes it visible.
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAdContainerDelegate.onUserRequestedClose(InterstitialActivity.this);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the close button to the top-right corner of the container.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout parentView = mContainerLayout;
        ImageButton childView = mCloseButton;
        if(childView != null){
            parentView.addView(childView, lp);
        }
    }

    private Drawable closeButton() {
        Drawable closeBtnOnDrawable = getResources().getDrawable(AdResource.drawable.btn_close_on.id(this));
        Drawable closeBtnOffDrawable = getResources().getDrawable(AdResource.drawable.btn_close_off.id(this));

        StateListDrawable drawableSelector = new StateListDrawable();
        // StateListDrawable uses the first state that matches in the order added, so WILD_CARD
        // must be last: pressed shows the on image, focused and every other state show the off
        // image.
        drawableSelector.addState(new int[]{android.R.attr.state_pressed}, closeBtnOnDrawable);
        drawableSelector.addState(new int[]{android.R.attr.state_focused}, closeBtnOffDrawable);
        drawableSelector.addState(StateSet.WILD_CARD, closeBtnOffDrawable);

        return drawableSelector;
    }

    private RelativeLayout progressLayout() {

        RelativeLayout backgroundLayout = new RelativeLayout(this);
        backgroundLayout.setBackgroundColor(Color.BLACK);

        // addView in showWaitingView replaces these params with the match-parent ones, so the
        // black background fills the screen.
        LayoutParams parentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundLayout.setLayoutParams(parentLayoutParams);

        ProgressBar progressBar = new ProgressBar(this);

        progressBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams progressParentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        progressParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout parentView = backgroundLayout;
        ProgressBar childView = progressBar;

        if(childView != null){
            parentView.addView(childView, progressParentParams);
        }

        return backgroundLayout;
    }

    public Activity getContext() {
        return this;
    }

    public void showAd(View adContentView) {
        if (null != mProgressBackgroundView) {
            ViewGroup progressParentView = (ViewGroup) mProgressBackgroundView.getParent();

            if(progressParentView != null) {
                progressParentView.removeView(mProgressBackgroundView);
            }
            mProgressBackgroundView = null;
        }
        // Clears everything except the close button, including overlays and any earlier ad view.
        resetContainerContent();

        RelativeLayout parentView = mContainerLayout;
        RelativeLayout.LayoutParams layoutParams = mMatchParentCenteredLayoutParams;
        View childView = adContentView;
        if(childView != null){
            parentView.addView(childView, layoutParams);
        }

        // The ad view was added after the close button, so the button is raised again to stay
        // clickable above it.
        mContainerLayout.bringChildToFront(mCloseButton);
    }

    private void resetContainerContent() {
        if (mContainerLayout == null || mContainerLayout.getChildCount() == 0) {
            return;
        }

        // Children are collected first and removed afterwards, because removing inside the index
        // loop would shift later children and skip some.
        int len = mContainerLayout.getChildCount();
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < len; i++) {
            View v = mContainerLayout.getChildAt(i);
            if (v == mCloseButton) {
                continue;
            }
            views.add(v);
        }
        for (View view : views) {
            mContainerLayout.removeView(view);
        }
    }

    public void closeAd() {
        // Guards against a second finish, so mClosed is set once per close.
        if (!isFinishing()) {
            mClosed = true;
            finish();
        }
    }

    public void showCloseButton() {
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.bringToFront();
    }

    @Override
    public void hideCloseButton() {
        // INVISIBLE hides the button while it still takes up layout space.
        mCloseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never finishes the activity itself;
        // closing is left to the delegate.
        if (mAdContainerDelegate != null) {
            mAdContainerDelegate.onUserRequestedClose(this);
        }
    }

    @Override
    public void showAdOverlay(View adOverlayView) {

        RelativeLayout parentView = mContainerLayout;
        View childView = adOverlayView;
        if(childView != null){
            // Without params RelativeLayout gives the overlay its default layout, placed at the
            // top-left.
            parentView.addView(childView);
        }
        // Moving the overlay to the end of the child list draws it above the ad view and the close
        // button.
        adOverlayView.bringToFront();
    }

    @Override
    public void showAdOverlayCentred(View adOverlayView) {
        RelativeLayout parentView = mContainerLayout;
        // The same params object is shared by every centred overlay.
        RelativeLayout.LayoutParams layoutParams = mWrapContentCenteredLayoutParams;
        View childView = adOverlayView;
        if(childView != null){
            parentView.addView(childView, layoutParams);
        }
        adOverlayView.bringToFront();
    }

    @Override
    public void hideOverlay(View adOverlayView) {
        if (adOverlayView == null) {
            return;
        }
        // Only views directly attached to the container are removed; an overlay held elsewhere is
        // left alone.
        if (adOverlayView.getParent() == mContainerLayout) {
            mContainerLayout.removeView(adOverlayView);
        }
    }

}
