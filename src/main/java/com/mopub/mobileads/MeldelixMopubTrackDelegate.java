package com.mopub.mobileads;

/**
 * Receives the track calls MeldelixMopubTracker forwards (counter and its seven fields).
 */
public interface MeldelixMopubTrackDelegate {
    void makeTrackCall(String counter, String zkingdom, String zphylum, String zclass, String zfamily,
                       String zgenus, String zvalue, String zmilestone);
}
