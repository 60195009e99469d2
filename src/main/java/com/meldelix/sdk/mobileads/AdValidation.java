package com.meldelix.sdk.mobileads;

/**
 * The outcome of a check on an ad: valid while no error message is set.
 */
public class AdValidation {
    public String errorMessage;

    public boolean isValid() {
        return errorMessage == null;
    }
}
