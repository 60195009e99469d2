// Stand-in for the Adjust SDK's instance (an attribution service, not rebuilt): instead of sending,
// it keeps a line for each session change and event it would send (getSent); the attribution
// service's answer reaches the config's listener through receiveAttribution.
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AdjustInstance {
    private final AdjustConfig config;
    private final List<String> sent = new ArrayList<String>();
    private boolean enabled = true;

    AdjustInstance(AdjustConfig config) {
        this.config = config;
        if (config != null) {
            sent.add("create " + config.appToken + " " + config.environment + " " + config.logLevel
                    + " buffering=" + config.eventBuffering);
        }
    }

    public void onResume() {
        sent.add("resume");
    }

    public void onPause() {
        sent.add("pause");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackEvent(AdjustEvent event) {
        if (enabled) {
            sent.add("event " + event);
        }
    }

    public void appWillOpenUrl(Uri url) {
        sent.add("open " + url);
    }

    public List<String> getSent() {
        return sent;
    }

    public void receiveAttribution(AdjustAttribution attribution) {
        if (config != null && config.attributionListener != null) {
            config.attributionListener.onAttributionChanged(attribution);
        }
    }
}
