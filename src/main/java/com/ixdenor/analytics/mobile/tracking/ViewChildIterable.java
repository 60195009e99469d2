package com.ixdenor.analytics.mobile.tracking;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

/**
 * Iterates over the direct children of a {@link ViewGroup}.
 */
class ViewChildIterable implements Iterable<View>
{
    final ViewGroup viewGroup;

    ViewChildIterable(final ViewGroup vGroup) {
        viewGroup = vGroup;
    }

    /**
     * ViewChildIterable attempts to encapsulate the logic behind iterating over the internal structure of
     * a {@link ViewGroup}. It is used by {@link WebViewHound} to perform a breadth-first search for a WebView.
     *
     * @return an iterator for all of a ViewGroup's children.
     */
    @Override
    public Iterator<View> iterator() {
        // Each call returns a fresh iterator positioned before the first child, so the group can
        // be looped over repeatedly.
        return new ViewChildIterator(this);
    }
}
