// Stand-in for Amazon's DTB ad SDK (a header-bidding ad service, not rebuilt): why a bid request
// failed.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { REQUEST_ERROR }

    private final ErrorCode mCode;
    private final String mMessage;

    AdError(ErrorCode code, String message) {
        mCode = code;
        mMessage = message;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
