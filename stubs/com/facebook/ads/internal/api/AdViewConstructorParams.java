// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the context an ad view
// was constructed with.
package com.facebook.ads.internal.api;

import android.content.Context;
import android.util.AttributeSet;

public class AdViewConstructorParams {
    private final Context context;

    public AdViewConstructorParams(Context context) {
        this(context, null, 0, 0);
    }

    public AdViewConstructorParams(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0);
    }

    public AdViewConstructorParams(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public AdViewConstructorParams(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
