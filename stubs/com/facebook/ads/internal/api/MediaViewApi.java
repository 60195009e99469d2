// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the delegate a MediaView
// hands its work to.
package com.facebook.ads.internal.api;

import android.view.View;

import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.MediaViewVideoRenderer;

public interface MediaViewApi {
    void initialize(AdViewConstructorParams params, MediaView mediaView, MediaViewParentApi parentApi);

    void bringChildToFront(View child);

    void destroy();

    View getAdContentsView();

    int getMediaHeight();

    int getMediaWidth();

    void setListener(MediaViewListener listener);

    void setVideoRenderer(MediaViewVideoRenderer renderer);
}
