// Stand-in for the Facebook SDK's access-token manager (a sign-in service, not rebuilt): it counts
// the token-changed notices it gets.
package com.facebook;

public final class AccessTokenManager {
    private static final AccessTokenManager INSTANCE = new AccessTokenManager();
    private int changes;

    public static AccessTokenManager getInstance() {
        return INSTANCE;
    }

    public synchronized void currentAccessTokenChanged() {
        changes++;
    }

    public synchronized int getChangeCount() {
        return changes;
    }
}
