package com.meldelix.sdk.mobileads.video;

/**
 * Hears a ZAPVideoView's video: loaded, failed, completed, the redirect the viewer asked for,
 * each quartile reached (1 to 3, and 4 at the end) and a stop before the end.
 */
public interface ZAPVideoViewDelegate {
    void onVideoDidLoad(ZAPVideoView videoView);

    void onVideoFailedToLoad(ZAPVideoView videoView);

    void onVideoDidComplete(ZAPVideoView videoView);

    void onRedirectRequested(ZAPVideoView videoView);

    void videoReportQuartile(int quartile);

    /**
     * @param position  Where the video stopped, in ms.
     * @param remaining What was left to play, in ms.
     */
    void videoReportStop(long position, long remaining);
}
