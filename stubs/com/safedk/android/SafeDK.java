// Stand-in for SafeDK's main object (an SDK-monitoring service, not rebuilt): started with the
// app's context (by DexBridge.providerOnCreateBefore, as SafeDK starts from a startup provider),
// it keeps a user id made on this device, reports no testing, no deactivated toggles and no
// known SDK versions.
package com.safedk.android;

import android.content.Context;

import com.safedk.android.internal.DeviceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SafeDK {
    private static SafeDK instance;
    private final Context context;
    private final String userId = UUID.randomUUID().toString();
    private final DeviceData deviceData = new DeviceData();

    private SafeDK(Context context) {
        this.context = context;
    }

    public static synchronized SafeDK start(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new SafeDK(appContext);
        }
        return instance;
    }

    public static synchronized SafeDK getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Metadata getMetadata() {
        return new Metadata(context.getPackageName());
    }

    public String getUserId() {
        return userId;
    }

    public String getAppUid() {
        return context.getPackageName();
    }

    public boolean isTesting() {
        return false;
    }

    public String getSdkVersion(String sdkPackage) {
        return null;
    }

    public boolean isDailyReportDisabled() {
        return false;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public Object getDeactivatedToggles() {
        return new JSONArray();
    }

    /** The client's metadata as SafeDK sends it with reports. */
    public static class Metadata {
        private final String packageName;

        Metadata(String packageName) {
            this.packageName = packageName;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("packageName", packageName).put("os", "android");
        }
    }
}
