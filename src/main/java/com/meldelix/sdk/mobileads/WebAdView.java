package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView for an ad page: scripts on, transparent, and optionally without scrolling.
 */
class WebAdView extends WebView {
    private boolean mScrollingEnabled = true;

    @SuppressLint("SetJavaScriptEnabled")
    WebAdView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a move is swallowed so the page cannot scroll; taps still reach it
                return !mScrollingEnabled && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
        setVerticalScrollBarEnabled(enabled);
        setHorizontalScrollBarEnabled(enabled);
    }

    void loadHTMLData(String baseUrl, String html) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }
}
