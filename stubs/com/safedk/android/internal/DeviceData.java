// Stand-in for SafeDK's device data (an SDK-monitoring service, not rebuilt): every device is in
// the one audience "all".
package com.safedk.android.internal;

public class DeviceData {
    public Object getAudience() {
        return "all";
    }
}
