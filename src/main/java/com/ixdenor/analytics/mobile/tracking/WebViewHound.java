/*
 * Searches a view hierarchy breadth-first for exactly one WebView and returns it in an Optional.
 * The parent counts itself if it is a WebView. Otherwise a queue of ViewGroups is drained, with
 * each child checked for being a WebView and, if it is a ViewGroup, enqueued once. A second
 * WebView makes the result empty.
 */
package com.ixdenor.analytics.mobile.tracking;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

class WebViewHound implements WebViewFinder {
    @Override
    public Optional<WebView> findWebView(final ViewGroup parent) {

        WebView webView = null;

        if (parent instanceof WebView) {
            return Optional.of((WebView) parent);
        } else {
            final Queue<ViewGroup> queue = new LinkedList<ViewGroup>();
            queue.add(parent);

            final Set<ViewGroup> alreadyExamined = new HashSet<ViewGroup>();
            int iteration = 0;
            // Caps the search at 100 dequeued groups, so groups still queued after that are never
            // examined.
            while (!queue.isEmpty() && iteration < 100 /* Sanity check */) {
                iteration++;

                final ViewGroup currentView = queue.poll();
                for (View v : new ViewChildIterable(currentView)) {

                    if (v instanceof WebView) {
                        if (webView != null) {
                            Log.e("MoatWebViewHound", "Ambiguous ad container: multiple WebViews reside within it.");
                            return Optional.empty();
                        }
                        webView = (WebView) v;
                    }

                    // A WebView is itself a ViewGroup, so its children are searched too, and a
                    // nested WebView counts as a second one.
                    if (v instanceof ViewGroup) {
                        final ViewGroup vGroup = (ViewGroup) v;
                        if (!alreadyExamined.contains(vGroup)) {
                            alreadyExamined.add(vGroup);
                            queue.add(vGroup);
                        }
                    }

                }
            }
        }
        // Empty if no WebView was found within the cap.
        return Optional.ofNullable(webView);
    }
}
