package com.ixdenor.analytics.mobile.tracking;

/**
 * Empty marker interface.
 */
public interface Marker {
}
