package com.ixdenor.analytics.mobile.tracking;

import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

/**
 * Provides a value wrapped in an {@link Optional}.
 */
interface Provider<T>
{
    /**
     * @return an Optional containing the value if available; an empty Optional if not
     */
    Optional<T> provideOptional();
}
