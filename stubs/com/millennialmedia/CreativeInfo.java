// Stand-in for the Millennial Media ad SDK (an ad service, not rebuilt): what the SDK tells about
// the creative of a loaded ad.
package com.millennialmedia;

public class CreativeInfo {
    private final String mCreativeId;
    private final String mDemandSource;

    public CreativeInfo(String creativeId, String demandSource) {
        mCreativeId = creativeId;
        mDemandSource = demandSource;
    }

    public String getCreativeId() {
        return mCreativeId;
    }

    public String getDemandSource() {
        return mDemandSource;
    }
}
