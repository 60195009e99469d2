package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of one ad-engine method: a POST to the ad engine's address plus the method name. The
 * address is the call's override, else the app's manifest meta-data
 * {@value #AD_ENGINE_URL_META_DATA}. The request carries the client id, the plugin name, the
 * token, the context parameters, the client-storage values, the app-load id and the method's
 * own parameters.
 */
public abstract class AdEngineMethodCall<R extends AdEngineResult> extends ApiCall<R> {
    public static final String AD_ENGINE_URL_META_DATA = "com.meldelix.sdk.mobileads.AD_ENGINE_URL";

    private static volatile String sPluginName;

    protected final Context mContext;
    private final String mMethod;
    private final int mClientId;
    private final JSONObject mContextParameters = new JSONObject();
    private String mAdEngineUrlOverride;
    private boolean mDebugMode;
    private int mConnectionTimeoutMs;

    protected AdEngineMethodCall(Context context, String method, int clientId) {
        mContext = context;
        mMethod = method;
        mClientId = clientId;
    }

    /**
     * Names the game-engine plugin that uses the SDK; sent with every call.
     */
    public static void setPluginName(String pluginName) {
        sPluginName = pluginName;
    }

    /**
     * Sets a context value; a null value removes the key.
     */
    public void setContextParameter(String key, Object value) {
        try {
            if (value == null) {
                mContextParameters.remove(key);
            } else {
                mContextParameters.put(key, value);
            }
        } catch (JSONException e) {
            // only non-finite numbers are refused, and they are left out
        }
    }

    /**
     * Adds the given parameters to the call's context; keys the call already has keep the call's
     * value. A null object adds nothing.
     */
    public void copyContextParameters(JSONObject parameters) {
        if (parameters == null) {
            return;
        }
        for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!mContextParameters.has(key)) {
                setContextParameter(key, parameters.opt(key));
            }
        }
    }

    /**
     * @param adEngineUrlOverride Base address used instead of the manifest setting; null or empty
     *                            keeps the setting.
     */
    public void setAdEngineURLOverride(String adEngineUrlOverride) {
        mAdEngineUrlOverride = adEngineUrlOverride;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    /**
     * @param connectionTimeoutMs Timeout in ms; 0 keeps the default.
     */
    public void setConnectionTimeout(int connectionTimeoutMs) {
        mConnectionTimeoutMs = connectionTimeoutMs;
    }

    @Override
    protected int getConnectionTimeout() {
        return mConnectionTimeoutMs;
    }

    @Override
    protected String getUrl() {
        String base = mAdEngineUrlOverride;
        if (TextUtils.isEmpty(base)) {
            base = getDefaultAdEngineUrl(mContext);
        }
        if (base == null) {
            base = "";
        }
        return (base.endsWith("/") ? base : base + "/") + mMethod;
    }

    static String getDefaultAdEngineUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(AD_ENGINE_URL_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Puts the method's own parameters.
     */
    protected abstract void addMethodParameters(JSONObject params) throws JSONException;

    @Override
    protected JSONObject createRequestBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("method", mMethod);
        body.put("clientId", mClientId);
        body.putOpt("plugin", sPluginName);
        body.put("debug", mDebugMode);
        if (getToken() != null) {
            body.put("token", getToken().getToken());
        }
        body.put("context", mContextParameters);
        body.putOpt("clientStorage", AdEngineClientStorage.getSharedStorage(mContext).getValuesAsJSON());
        body.putOpt("appLoadId", ZadeAppLoadId.INSTANCE.get());
        JSONObject params = new JSONObject();
        addMethodParameters(params);
        body.put("params", params);
        return body;
    }
}
