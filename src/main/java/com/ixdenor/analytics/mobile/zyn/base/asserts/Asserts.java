/*
 * Throws a NullPointerException when a required value is null and returns silently otherwise.
 */
package com.ixdenor.analytics.mobile.zyn.base.asserts;

public final class Asserts {
    private Asserts() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("Expected a non-null value");
        }
    }
}
