// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the MediaView's own
// ViewGroup calls its delegate may make.
package com.facebook.ads.internal.api;

import android.view.View;

public interface MediaViewParentApi {
    void bringChildToFront(View child);

    void setImmutable(boolean immutable);
}
