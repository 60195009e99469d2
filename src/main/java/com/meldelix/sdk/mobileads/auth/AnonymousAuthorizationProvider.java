package com.meldelix.sdk.mobileads.auth;

/**
 * Names the app whose anonymous sessions the SDK asks the ad engine for.
 */
public interface AnonymousAuthorizationProvider {
    String getAppId();
}
