/*
 * Shows how far an ad has played inside a given RelativeLayout, either as a countdown label over a
 * rotating view or as a progress bar. initialize must run first: it stores the parent, the type
 * and the duration in milliseconds, then inflates the matching layout into the parent. update,
 * pause and stop then act only on the views built for that type. Before initialize, or for a type
 * other than TIMER or POWER_BAR, they do nothing.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.mobileads.model.AdContent;

public class ProgressIndicator {

    private Context mContext;
    private RelativeLayout mParent;
    private AdContent.ProgressType mProgressType;
    private int mDuration;


    private TextView mTimerLabel;
    private Animation mTimerAnimation;
    private View mAnimatedView;

    private ProgressBar mPowerBar;

    /**
     * parent and progressType must be non-null, since both are dereferenced right away.
     */
    public void initialize(RelativeLayout parent, AdContent.ProgressType progressType, int duration) {
        mParent = parent;
        mProgressType = progressType;
        mDuration = duration;
        mContext = mParent.getContext();

        if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
            setupTimer();
        } else if (mProgressType.equals(AdContent.ProgressType.POWER_BAR)) {
            setupPowerBar();
        }

    }

    private void setupPowerBar() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout powerBarContainer = (RelativeLayout) inflater.inflate(
                AdResource.layout.power_bar.id(mContext), mParent, true);
        mPowerBar = (ProgressBar) powerBarContainer.findViewById(AdResource.id.powerBar.id(mContext));
    }

    private void setupTimer() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout timerContainer = (RelativeLayout) inflater.inflate(
                AdResource.layout.timer.id(mContext), mParent, true);

        mTimerLabel = (TextView) timerContainer.findViewById(AdResource.id.timerLabel.id(mContext));

        // Integer division drops the remainder, so 4500 ms shows "04". Under 1000 ms the label
        // keeps its layout text.
        int seconds = mDuration / 1000;
        if (seconds > 0) {
            //To prevent displaying 00 on timer's initial appearance.
            setTimerLabel(seconds);
        }

        Drawable timerCircle = mContext.getResources().getDrawable(AdResource.drawable.timer_circle.id(mContext));

        mAnimatedView = timerContainer.findViewById(AdResource.id.timerAnimationView.id(mContext));
        setBackgroundUniversal(mAnimatedView, timerCircle);

        // The rotation starts as soon as the timer is set up, before the first update call.
        mTimerAnimation = AnimationUtils.loadAnimation(mContext, AdResource.anim.timer_rotate.id(mContext));
        mAnimatedView.startAnimation(mTimerAnimation);
    }

    public void update(float positionMs) {
        if (mProgressType != null) {
            if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
                // Remaining time, truncated toward zero. With 30000 ms and position 12500, (30000
                // - 12500) / 1000 = 17, shown as "17". A position of 30900 gives -900 / 1000 = 0,
                // shown as "00".
                int seconds = (mDuration - (int) positionMs) / 1000;
                setTimerLabel(seconds);

            } else if (mProgressType.equals(AdContent.ProgressType.POWER_BAR)) {
                // Scales the position to 0–100. For example, 7500 of 30000 ms gives 25.0, which is
                // cast to progress 25.
                float percentage = (positionMs / mDuration) * 100;
                mPowerBar.setProgress((int) percentage);
            }
        }
    }

    public void pause() {
        if (mProgressType != null) {
            if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
                // Only the timer has an animation to rewind; the power bar keeps its last
                // progress.
                mTimerAnimation.reset();
            }
        }
    }

    public void stop() {
        if (mProgressType != null) {
            if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
                // Cancelling the animation alone leaves it attached to the view, so clearAnimation
                // also detaches it.
                mTimerAnimation.cancel();
                mAnimatedView.clearAnimation();
            }
        }
    }

    /**
     * Allows for backwards compat for setBackground on a view
     *
     * @param view       - The view you want to set the drawable on
     * @param background - The drawable you want the view to use
     */
    @SuppressLint("NewApi")
    private void setBackgroundUniversal(View view, Drawable background) {
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable. The annotation hides the lint warning for the newer call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    private void setTimerLabel(int seconds) {
        // Pads to two digits, so 5 becomes "05".
        mTimerLabel.setText(String.format("%02d", seconds));
    }
}
