// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): player metadata; commit hands the
// server id to the SDK, which logs it.
package com.unity3d.ads.metadata;

import android.content.Context;

import com.unity3d.services.core.log.DeviceLog;

public class PlayerMetaData {
    private String mServerId;

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void commit() {
        DeviceLog.debug("player server id " + mServerId);
    }
}
