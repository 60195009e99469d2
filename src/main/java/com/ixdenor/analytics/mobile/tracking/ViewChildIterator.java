/*
 * Walks a ViewGroup's direct children in index order, reading the child count on each hasNext
 * call, so children added or removed during a walk change what remains.
 */
package com.ixdenor.analytics.mobile.tracking;

import android.view.View;

import java.util.Iterator;

/**
 * An iterator for all of a {@link android.view.ViewGroup}'s children.
 */
class ViewChildIterator implements Iterator
{

    final ViewChildIterable iterable;

    private int index;

    ViewChildIterator(ViewChildIterable iterable) {
        this.iterable = iterable;
        // Starts before the first slot so the first nextView returns child 0.
        this.index = -1;
    }

    public View nextView() {
        index++;
        return iterable.viewGroup.getChildAt(index);
    }

    @Override
    public boolean hasNext() {
        return ((index + 1) < iterable.viewGroup.getChildCount());
    }

    @Override
    public Object next() {
        return nextView();
    }

    @Override
    public void remove() {
        // Removal is not supported.
        throw new UnsupportedOperationException("Not implemented. Under development.");
    }
}
