/*
 * Wraps a PlayerView in a black RelativeLayout and turns its MediaPlayer callbacks into delegate
 * calls. One Runnable reposts itself on this view's queue: start posts it, and pause, stop,
 * completion and error remove it. mReportedQuartile only rises, so each of quartiles 1 to 3 goes
 * out at most once. mCompleted blocks any later start, and together with mStarted it decides
 * whether stop reports.
 */
package com.meldelix.sdk.mobileads.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays one video, centred on black. The decoder's prepared, completion and error events reach
 * the delegate; while playing, the position is checked every quarter second and each quartile
 * reached is reported.
 */
public class ZAPVideoView extends RelativeLayout {
    private static final long PROGRESS_INTERVAL_MS = 250;

    /** A VideoView that knows whether it was paused. */
    protected static class PlayerView extends VideoView {
        /**
         * Set only by start and pause here; stopPlayback and completion leave it as it was.
         */
        private boolean mPaused;

        PlayerView(Context context) {
            super(context);
        }

        @Override
        public void start() {
            super.start();
            mPaused = false;
        }

        @Override
        public void pause() {
            super.pause();
            mPaused = true;
        }

        public boolean isPaused() {
            return mPaused;
        }
    }

    protected final ZAPVideoViewDelegate mDelegate;
    protected final PlayerView mVideoView;
    private int mReportedQuartile;
    private boolean mStarted;
    private boolean mCompleted;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The Runnable passes itself so that onVideoProgress reposts this same instance, which
            // removeCallbacks can then find.
            onVideoProgress(this, mVideoView.getCurrentPosition());
        }
    };

    public ZAPVideoView(Context context, ZAPVideoViewDelegate delegate, Uri videoUri) {
        super(context);
        mDelegate = delegate;
        setBackgroundColor(Color.BLACK);
        mVideoView = new PlayerView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mVideoView, params);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                onVideoLoad();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onVideoCompleted();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                removeCallbacks(mProgressRunnable);
                if (mDelegate != null) {
                    mDelegate.onVideoFailedToLoad(ZAPVideoView.this);
                }
                // Returning true marks the error as handled, so VideoView neither calls the
                // completion listener nor shows its own error dialog.
                return true;
            }
        });
        mVideoView.setVideoURI(videoUri);
    }

    protected void onVideoLoad() {
        if (mDelegate != null) {
            mDelegate.onVideoDidLoad(this);
        }
    }

    /**
     * @param progress The check to run again after the interval.
     * @param position The position played, in ms.
     */
    protected void onVideoProgress(Runnable progress, int position) {
        int duration = mVideoView.getDuration();
        if (duration > 0 && mDelegate != null) {
            // Example: position 2600 of duration 10000 gives 4*2600/10000 = 1, so quartile 1 goes
            // out. The long product avoids int overflow, and the cap at 3 leaves quartile 4 to
            // completion.
            int quartile = Math.min(3, (int) (4L * position / duration));
            // Any skipped quartiles are sent in order; a jump from 0 to 3 sends 1, 2, then 3.
            while (mReportedQuartile < quartile) {
                mDelegate.videoReportQuartile(++mReportedQuartile);
            }
        }
        // The check reposts even while the duration is not yet known (0 or below), so reporting
        // begins once the player has a length.
        postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    protected void onVideoCompleted() {
        mCompleted = true;
        removeCallbacks(mProgressRunnable);
        if (mDelegate != null) {
            // Quartile 4 is sent here without first sending any of 1 to 3 that progress missed.
            mDelegate.videoReportQuartile(4);
            mDelegate.onVideoDidComplete(this);
        }
    }

    public void start() {
        if (!mCompleted) {
            mStarted = true;
            mVideoView.start();
            // Removing the Runnable first keeps a second start from running two progress loops at
            // once.
            removeCallbacks(mProgressRunnable);
            post(mProgressRunnable);
        }
    }

    public void pause() {
        removeCallbacks(mProgressRunnable);
        mVideoView.pause();
    }

    /**
     * Ends playback; a video stopped after its start and before its end is reported.
     */
    public void stop() {
        removeCallbacks(mProgressRunnable);
        if (mStarted && !mCompleted && mDelegate != null) {
            long position = mVideoView.getCurrentPosition();
            // Example: stopped at 3000 ms of 10000 gives position 3000 and remaining 7000; the max
            // keeps remaining at 0 if the duration reads lower.
            mDelegate.videoReportStop(position, Math.max(0, mVideoView.getDuration() - position));
        }
        // Setting this flag before stopPlayback keeps a later start from replaying and a second
        // stop from reporting again.
        mCompleted = true;
        mVideoView.stopPlayback();
    }
}
