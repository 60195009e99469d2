/*
 * Absence is a null field, so one shared empty instance serves every type and orElse needs only a
 * null check; of rejects null while ofNullable maps it to that empty instance.
 */
package com.ixdenor.analytics.mobile.zyn.base.functional;

/**
 * A value that may be absent (the tracker runs on platforms without java.util.Optional).
 */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<Object>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The cast is harmless because the empty instance holds no value of any type.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<T>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? Optional.<T>empty() : new Optional<T>(value);
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
