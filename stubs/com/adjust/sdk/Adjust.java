// Stand-in for the Adjust SDK (an attribution service for ad campaigns, not rebuilt): onCreate
// makes a new default instance from the config; nothing goes over the network.
package com.adjust.sdk;

public class Adjust {
    private static AdjustInstance sDefaultInstance = new AdjustInstance(null);

    public static void onCreate(AdjustConfig config) {
        sDefaultInstance = new AdjustInstance(config);
    }

    public static AdjustInstance getDefaultInstance() {
        return sDefaultInstance;
    }
}
