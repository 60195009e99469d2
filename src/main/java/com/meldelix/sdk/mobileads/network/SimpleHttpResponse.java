package com.meldelix.sdk.mobileads.network;

/**
 * The answer to a SimpleHttpRequest: a status code and body, or an error when no answer came
 * (status code 0).
 */
public class SimpleHttpResponse {
    private final int mStatusCode;
    private final String mBody;
    private final String mError;

    public SimpleHttpResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
        mError = statusCode == 200 ? null : "HTTP " + statusCode;
    }

    public SimpleHttpResponse(String error) {
        mStatusCode = 0;
        mBody = null;
        mError = error;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getBody() {
        return mBody;
    }

    public String getError() {
        return mError;
    }
}
