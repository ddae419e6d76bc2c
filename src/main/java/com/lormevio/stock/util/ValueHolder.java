/*
 * Boxes one value, null allowed, in an immutable holder that is itself never null; of() creates it
 * and get() unwraps it.
 */
package com.lormevio.stock.util;

/**
 * Carries a value that may be null through a stream, where null items are not allowed.
 */
public class ValueHolder<T> {

    private final T value;

    private ValueHolder(T value) {
        this.value = value;
    }

    public static <T> ValueHolder<T> of(T value) {
        return new ValueHolder<>(value);
    }

    public T get() {
        return value;
    }
}
