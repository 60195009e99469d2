/*
 * Holds one app-load id for the whole process as an enum singleton. set validates the id and
 * stores it only when valid, rejecting just Long.MIN_VALUE. Null passes validation, so set(null)
 * clears the stored id. Each result carries the id for its message.
 */
package com.meldelix.sdk.mobileads.util;

import android.support.annotation.Nullable;

public enum ZadeAppLoadId {
    INSTANCE;

    private static final String LOG_TAG = ZadeAppLoadId.class.getSimpleName();
    /**
     * Long.MIN_VALUE is the one value validate rejects.
     */
    private static final Long VERTICA_RESERVED_INT = Long.MIN_VALUE;

    @Nullable
    private Long appLoadId = null;

    public Long get() {
        return appLoadId;
    }

    public ValidationResult set(Long appLoadId) {
        ValidationResult validationResult = validate(appLoadId);
        if (validationResult == ValidationResult.valid) {
            this.appLoadId = appLoadId;
        }
        return validationResult;
    }

    private static ValidationResult validate(Long appLoadId) {
        ValidationResult result = ValidationResult.valid;

        // equals(null) is false, so a null id counts as valid.
        final boolean isValidAppLoadId = !VERTICA_RESERVED_INT.equals(appLoadId);

        if (!isValidAppLoadId) {
            result = ValidationResult.invalid.withAppLoadId(appLoadId);
            AdLog.w(LOG_TAG, result.getMessage());
        } else {
            result = ValidationResult.valid.withAppLoadId(appLoadId);
        }

        return result;
    }


    /**
     * Each constant is shared, so withAppLoadId overwrites the id held for every caller;
     * getMessage reports the id from the last call.
     */
    public enum ValidationResult {
        invalid("AppLoadId is invalid, received: [%d]."),
        valid("AppLoadId valid, received: [%d].");

        private String message;
        private Long appLoadId;

        ValidationResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return String.format(message, appLoadId);
        }

        public ValidationResult withAppLoadId(Long appLoadId) {
            this.appLoadId = appLoadId;
            return this;
        }
    }
}
