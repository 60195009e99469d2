package com.meldelix.sdk.mobileads;

import android.util.SparseArray;

/**
 * Lets a full-screen container started by an intent or a dialog find its controller: each
 * controller is registered under an id, counted from 1, which the container is given.
 */
class InterstitialAdContainerDelegateProvider {
    interface InterstitialAdContainerDelegateId {
        int getId();
    }

    private static final SparseArray<InterstitialAdContainerDelegate> sDelegates = new SparseArray<>();
    private static int sLastId = 0;

    static synchronized InterstitialAdContainerDelegateId onDelegateCreated(InterstitialAdContainerDelegate delegate) {
        final int id = ++sLastId;
        sDelegates.put(id, delegate);
        return new InterstitialAdContainerDelegateId() {
            @Override
            public int getId() {
                return id;
            }
        };
    }

    static synchronized void onDelegateDestroyed(InterstitialAdContainerDelegateId delegateId) {
        sDelegates.remove(delegateId.getId());
    }

    /**
     * @return The delegate, or null for an unknown or destroyed id.
     */
    static synchronized InterstitialAdContainerDelegate getDelegate(int id) {
        return sDelegates.get(id);
    }
}
