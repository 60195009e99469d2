/*
 * Generic factory that makes a T, either bare or bound to an ActivityHost and a StatusSource.
 */
package com.ixdenor.analytics.mobile.tracking;

interface TrackerFactory<T> {
    T create();

    T create(ActivityHost host, StatusSource status);
}
