package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad engine's answer: {"data": {...}, "errors": [{"type", "code", "description", ...}],
 * "clientStorage": {"set": {...}, "incrBy": {...}}}. The client-storage commands are applied to
 * AdEngineClientStorage as the answer is read.
 */
public class AdEngineResult {
    static final String ERROR_TYPE_CORE_AUTH_EXCEPTION = "CoreAuthException";
    static final String ERROR_TYPE_AUTH_SESSION_EXPIRED = "AuthSessionExpired";

    private final SimpleHttpResponse mResponse;
    private JSONObject mData;
    private JSONArray mErrors;
    private String mParseError;

    public AdEngineResult(Context context, SimpleHttpResponse response) {
        mResponse = response;
        if (response.getBody() != null) {
            try {
                JSONObject body = new JSONObject(response.getBody());
                mData = body.optJSONObject("data");
                mErrors = body.optJSONArray("errors");
                JSONObject clientStorage = body.optJSONObject("clientStorage");
                if (clientStorage != null && context != null) {
                    AdEngineClientStorage.getSharedStorage(context).update(clientStorage);
                }
            } catch (JSONException e) {
                mParseError = "Malformed answer: " + e.getMessage();
            }
        }
    }

    /**
     * True for a readable answer without errors.
     */
    public boolean isSuccess() {
        return isAnswered() && (mErrors == null || mErrors.length() == 0);
    }

    /**
     * True when the ad engine answered (HTTP 200) with readable JSON, errors or not.
     */
    protected boolean isAnswered() {
        return mResponse.getStatusCode() == 200 && mParseError == null;
    }

    public boolean hasData() {
        return mData != null;
    }

    public JSONObject getData() {
        return mData;
    }

    public JSONArray getErrors() {
        return mErrors;
    }

    public SimpleHttpResponse getHttpResponse() {
        return mResponse;
    }

    private JSONObject getFirstError() {
        return mErrors == null ? null : mErrors.optJSONObject(0);
    }

    /**
     * The ad engine's first error, else the parse or transport error; null on success.
     */
    public String getErrorMessage() {
        JSONObject error = getFirstError();
        if (error != null) {
            return error.optString("description", error.optString("type"));
        }
        return mParseError != null ? mParseError : mResponse.getError();
    }

    /**
     * The type of the ad engine's first error, else "Http" for an HTTP status, "Network" when no
     * answer came and "InvalidData" for a malformed one; null on success.
     */
    public String getErrorType() {
        JSONObject error = getFirstError();
        if (error != null) {
            return error.optString("type", null);
        }
        if (mResponse.getStatusCode() == 0) {
            return "Network";
        }
        if (mResponse.getStatusCode() != 200) {
            return "Http";
        }
        return mParseError != null ? "InvalidData" : null;
    }

    public boolean hasCoreAuthExceptionError() {
        return hasErrorOfType(ERROR_TYPE_CORE_AUTH_EXCEPTION);
    }

    public boolean hasAuthSessionExpiredError() {
        return hasErrorOfType(ERROR_TYPE_AUTH_SESSION_EXPIRED);
    }

    private boolean hasErrorOfType(String type) {
        for (int i = 0; mErrors != null && i < mErrors.length(); i++) {
            JSONObject error = mErrors.optJSONObject(i);
            if (error != null && type.equals(error.optString("type"))) {
                return true;
            }
        }
        return false;
    }
}
