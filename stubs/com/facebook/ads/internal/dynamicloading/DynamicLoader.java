// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a loader; its MediaView
// delegate shows one plain contents view that fills the MediaView.
package com.facebook.ads.internal.dynamicloading;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.MediaViewVideoRenderer;
import com.facebook.ads.internal.api.AdViewConstructorParams;
import com.facebook.ads.internal.api.MediaViewApi;
import com.facebook.ads.internal.api.MediaViewParentApi;

public class DynamicLoader {
    public MediaViewApi createMediaViewApi() {
        return new PlainMediaViewApi();
    }

    static class PlainMediaViewApi implements MediaViewApi {
        private MediaViewParentApi parentApi;
        private View contentsView;

        @Override
        public void initialize(AdViewConstructorParams params, MediaView mediaView, MediaViewParentApi parentApi) {
            this.parentApi = parentApi;
            contentsView = new View(params.getContext());
            mediaView.addView(contentsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void bringChildToFront(View child) {
            parentApi.bringChildToFront(child);
        }

        @Override
        public void destroy() {
        }

        @Override
        public View getAdContentsView() {
            return contentsView;
        }

        @Override
        public int getMediaHeight() {
            return contentsView.getHeight();
        }

        @Override
        public int getMediaWidth() {
            return contentsView.getWidth();
        }

        @Override
        public void setListener(MediaViewListener listener) {
        }

        @Override
        public void setVideoRenderer(MediaViewVideoRenderer renderer) {
        }
    }
}
