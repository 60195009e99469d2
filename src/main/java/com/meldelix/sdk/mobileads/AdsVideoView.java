/*
 * Adds a progress indicator and an optional click-through button to the video view. After the
 * video loads, the indicator is set up with the video's duration. If click-through is enabled, the
 * redirect button layout is inflated, and a tap on the video fades the button in, then fades it
 * out after a delay. Tapping the button asks the delegate for a redirect. Pause, stop and
 * completion reach the indicator after the superclass handles them.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

/**
 * With only this constructor the view cannot be inflated from XML, which the suppressed lint check
 * would otherwise flag.
 */
@SuppressLint ("ViewConstructor")
public class AdsVideoView extends ZAPVideoView
{
    private static final String LOG_TAG = AdsVideoView.class.getSimpleName();
    // This is how many milliseconds the redirect button stays visible after a video tap; it is
    // used as the postDelayed delay.
    private final long CLICK_THROUGH_LENGTH = 3000;
    private final ProgressIndicator mProgressIndicator = new ProgressIndicator();

    private final AdContent.ProgressType mProgressType;
    private final boolean mClickThroughEnabled;
    private final String mClickThroughMessage;

    private RelativeLayout mButtonLayout;
    private Button mRedirectButton;

    public AdsVideoView(Context context, ZAPVideoViewDelegate delegate, Uri videoUri, AdContent.ProgressType progressType,
            boolean clickThroughEnabled, String clickThroughMessage)
    {
        super(context, delegate, videoUri);
        mProgressType = progressType;
        mClickThroughEnabled = clickThroughEnabled;
        mClickThroughMessage = clickThroughMessage;
    }

    private void initializeButtonLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing false for attachToRoot sizes the layout against this view without attaching it;
        // addView below adds it.
        mButtonLayout = (RelativeLayout)inflater.inflate(AdResource.layout.redirect.id(getContext()), AdsVideoView.this, false);
        mRedirectButton = (Button)mButtonLayout.findViewById(AdResource.id.redirectButton.id(getContext()));
        mRedirectButton.setText(mClickThroughMessage);
        // This is an opaque ARGB colour, since the high byte FF sets full alpha.
        mRedirectButton.setTextColor(0xFF264681);
        // The button starts hidden and unclickable until the video is tapped.
        mButtonLayout.setVisibility(View.INVISIBLE);
        mButtonLayout.setClickable(false);

        if (mButtonLayout != null)
        {
            addView(mButtonLayout);
        }

        mRedirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (mDelegate != null)
                {
                    mDelegate.onRedirectRequested(AdsVideoView.this);
                }
            }
        });
    }

    @Override
    protected void onVideoLoad()
    {
        // The indicator needs the video's duration, which is only known once the video has loaded.
        mProgressIndicator.initialize(this, mProgressType, mVideoView.getDuration());

        if (mClickThroughEnabled)
        {
            initializeButtonLayout();
            View.OnClickListener onVideoClick = new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    if (AdLog.isEnabled())
                    {
                        AdLog.i(LOG_TAG, "Mraid Video clicked.");
                    }

                    Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), AdResource.anim.fade_in.id(getContext()));
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mButtonLayout.startAnimation(fadeInAnimation);

                    mButtonLayout.setClickable(true);

                    // Each tap posts its own hide runnable. With taps at 0 ms and 2000 ms, the
                    // button hides at 3000 ms and is hidden again at 5000 ms, so a second tap does
                    // not extend the first display.
                    postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            if (AdLog.isEnabled())
                            {
                                AdLog.i(LOG_TAG, "Hiding redirect button");
                            }
                            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), AdResource.anim.fade_out.id(getContext()));
                            mButtonLayout.startAnimation(fadeOutAnimation);
                            mButtonLayout.setVisibility(View.INVISIBLE);
                            mButtonLayout.setClickable(false);
                        }
                    }, CLICK_THROUGH_LENGTH);
                }
            };
            mVideoView.setOnClickListener(onVideoClick);
        }
        super.onVideoLoad();
    }

    @Override
    protected void onVideoProgress(Runnable delegate, int amt)
    {
        // Updates are skipped while playback is paused, so the indicator does not advance during a
        // pause.
        if (!mVideoView.isPaused())
        {
            mProgressIndicator.update(amt);
        }
        super.onVideoProgress(delegate, amt);
    }

    @Override
    protected void onVideoCompleted()
    {
        // The superclass completes first, then the indicator stops.
        super.onVideoCompleted();
        mProgressIndicator.stop();
    }

    @Override
    public void pause()
    {
        super.pause();
        mProgressIndicator.pause();
    }

    @Override
    public void stop()
    {
        super.stop();
        mProgressIndicator.stop();
    }
}
