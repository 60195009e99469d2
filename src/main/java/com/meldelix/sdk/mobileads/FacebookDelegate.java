package com.meldelix.sdk.mobileads;

/**
 * The app's Facebook side, handed to the slots for rich ads with internal features.
 */
public interface FacebookDelegate {
}
