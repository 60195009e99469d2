package com.meldelix.sdk.mobileads;

/**
 * The thread the SDK treats as its main thread, set when the SDK starts.
 */
class ThreadChecker {
    static Thread MAIN_THREAD;
}
