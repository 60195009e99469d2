// Stand-in for the AdColony SDK (an ad service, not rebuilt): an ad of one zone. Shown,
// it plays at once on the main thread: started, then finished (an unconfigured zone only
// finishes).
package com.jirbo.adcolony;

public class AdColonyAd {
    final String zoneId;
    AdColonyAdListener listener;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show() {
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                boolean playable = AdColony.isConfigured(zoneId);
                if (playable && listener != null) {
                    listener.onAdColonyAdStarted(AdColonyAd.this);
                }
                if (playable) {
                    played();
                }
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
                }
            }
        });
    }

    void played() {
    }
}
