package com.ixdenor.analytics.mobile.tracking;

/**
 * A playback event of a tracked video ad.
 */
public class MoatAdEvent {
}
