package com.ixdenor.analytics.mobile.tracking;

/**
 * INITIAL until the settings are in; then READY, or OFF when tracking is switched off or the
 * settings could not be had.
 */
enum TrackerStatus {
    INITIAL,
    READY,
    OFF
}
