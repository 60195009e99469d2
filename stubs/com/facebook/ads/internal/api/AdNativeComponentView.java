// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the base of native-ad
// views that show a contents view.
package com.facebook.ads.internal.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AdNativeComponentView extends AdComponentView {
    public AdNativeComponentView(Context context) {
        super(context);
    }

    public AdNativeComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNativeComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdNativeComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract View getAdContentsView();
}
