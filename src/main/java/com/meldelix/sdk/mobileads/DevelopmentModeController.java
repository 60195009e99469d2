package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Development mode: the SDK logs what it does.
 */
class DevelopmentModeController {
    static void start() {
        AdLog.setEnabled(true);
    }
}
