/* Stand-in host: not DataFixerUpper's code. The outcome of a codec step: a value, or an error message. */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** This stand-in never carries partial values: an error holds only its message. */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return isError() ? Optional.of(new PartialResult<>(error)) : Optional.empty();
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isSuccess() ? success(function.apply(value)) : error(error);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isSuccess() ? (DataResult<T>) function.apply(value) : error(error);
    }

    /**
     * allowPartial is ignored here, since no partial value can exist; in DataFixerUpper it returns
     * the partial value when one is present.
     */
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (isSuccess()) return value;
        String message = error.get();
        onError.accept(message);
        throw new RuntimeException(message);
    }

    /** Private helper for this package: rewrites the error message (e.g. to prefix a field name). */
    DataResult<R> mapError(UnaryOperator<String> function) {
        if (isSuccess()) return this;
        Supplier<String> old = error;
        return error(() -> function.apply(old.get()));
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.success[" + value + "]" : "DataResult.error[" + error.get() + "]";
    }

    /** The error side of a result. */
    public static final class PartialResult<R> {
        private final Supplier<String> message;

        private PartialResult(Supplier<String> message) {
            this.message = message;
        }

        public String message() {
            return message.get();
        }

        @Override
        public String toString() {
            return "DataResult.error[" + message() + "]";
        }
    }
}
