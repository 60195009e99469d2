package com.meldelix.sdk.mobileads.mraid;

/**
 * The MRAIDActivity of an ad that is not fullscreen: the manifest gives it a translucent window,
 * so the app shows through its margins and dimmed backdrop.
 */
public class MRAIDActivityTranslucent extends MRAIDActivity {
}
