// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the delegate an
// AdComponentView hands its view callbacks to.
package com.facebook.ads.internal.api;

import android.view.View;
import android.view.ViewGroup;

public interface AdComponentViewApi {
    void onAttachedToView(AdComponentView view, AdComponentViewParentApi parentApi);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void onVisibilityChanged(View changedView, int visibility);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
