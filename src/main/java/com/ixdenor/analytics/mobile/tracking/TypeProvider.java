package com.ixdenor.analytics.mobile.tracking;

/**
 * Provides the class of a type.
 */
interface TypeProvider<T> {
    /**
     * Returns the runtime class token for T.
     */
    Class<T> getType();
}
