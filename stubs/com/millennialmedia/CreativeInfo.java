// Stand-in for the Millennial Media ad SDK (an ad service, not rebuilt): what the SDK tells about
// the creative of a loaded ad; no Millennial ad loads here, so it tells nothing.
package com.millennialmedia;

public class CreativeInfo {
    public String getCreativeId() {
        return null;
    }

    public String getDemandSource() {
        return null;
    }
}
