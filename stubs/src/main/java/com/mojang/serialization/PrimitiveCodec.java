/* Stand-in host: not DataFixerUpper's code. Base for the codecs of single plain values (string, numbers, boolean). */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

abstract class PrimitiveCodec<A> implements Codec<A> {
    private final String name;

    PrimitiveCodec(String name) {
        this.name = name;
    }

    abstract <T> DataResult<A> read(DynamicOps<T> ops, T input);

    abstract <T> T write(DynamicOps<T> ops, A value);

    @Override
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        return ops.mergeToPrimitive(prefix, write(ops, input));
    }

    @Override
    public String toString() {
        return name;
    }
}
