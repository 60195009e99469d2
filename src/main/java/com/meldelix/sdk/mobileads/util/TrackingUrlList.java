/*
 * Sends each tracking url as its own task on the shared pool, with no retry and no result for the
 * caller. Each call to requestUrls sends every url again.
 */
package com.meldelix.sdk.mobileads.util;

import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking urls of a line item, requested (HTTP GET) on the shared pool; answers are only
 * logged.
 */
public class TrackingUrlList {
    private final List<String> mUrls;
    private final String mTag;

    public TrackingUrlList(List<String> trackingUrls, String tag) {
        // The copy keeps later changes to the caller's list out of this object; a null list
        // becomes empty, so requestUrls then does nothing.
        mUrls = trackingUrls == null ? new ArrayList<String>() : new ArrayList<String>(trackingUrls);
        mTag = tag;
    }

    public void requestUrls() {
        for (final String url : mUrls) {
            ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    SimpleHttpResponse response = new SimpleHttpRequest(url, null).execute();
                    // Integer division counts any 2xx as success: 204 / 100 is 2, while 0 from a
                    // request that got no answer, or 302, counts as a failure.
                    if (response.getStatusCode() / 100 != 2) {
                        AdLog.e(mTag, "Tracking url " + url + " failed: " + response.getError());
                    } else {
                        AdLog.d(mTag, "Tracking url requested: " + url);
                    }
                }
            });
        }
    }
}
