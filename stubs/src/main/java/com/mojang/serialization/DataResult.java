// Stand-in for DataFixerUpper (Mojang's serialization library), not part of the mod: only what the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

/** A value, or the error that kept it from being made. */
public final class DataResult<R> {
    private final R value;
    private final RuntimeException error;

    private DataResult(R value, RuntimeException error) {
        this.value = value;
        this.error = error;
    }

    static <R> DataResult<R> of(Supplier<R> work) {
        try {
            return new DataResult<>(work.get(), null);
        } catch (RuntimeException e) {
            // Errors carry no partial result here, unlike DataFixerUpper.
            return new DataResult<>(null, e);
        }
    }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.getMessage(), error);
        return value;
    }
}
