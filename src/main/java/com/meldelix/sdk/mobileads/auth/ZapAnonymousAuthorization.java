/*
 * Keeps at most one authorization object per app id in the process, created on first request and
 * held in a static map.
 */
package com.meldelix.sdk.mobileads.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * The anonymous authorization of one app, shared by everything in the process that uses it.
 */
public class ZapAnonymousAuthorization implements AnonymousAuthorizationProvider {
    private static final Map<String, ZapAnonymousAuthorization> sInstances = new HashMap<>();

    private final String mAppId;

    private ZapAnonymousAuthorization(String appId) {
        mAppId = appId;
    }

    /**
     * Synchronized so two threads asking for the same new app id get one instance; a null id is a
     * valid HashMap key and gets its own instance.
     */
    public static synchronized ZapAnonymousAuthorization getSharedInstance(String appId) {
        ZapAnonymousAuthorization instance = sInstances.get(appId);
        if (instance == null) {
            instance = new ZapAnonymousAuthorization(appId);
            sInstances.put(appId, instance);
        }
        return instance;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }
}
