/* Stand-in host: not DataFixerUpper's code. A codec for some fields of a map, composable into records. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Reads this codec's fields from the map {@code input}. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    /** Writes this codec's fields into the map {@code prefix} (or a new map if it is empty). */
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** A codec reading and writing a whole map holding these fields. */
    public Codec<A> codec() {
        return new MapCodecCodec<>(this);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public static <A> MapCodec<A> unit(A value) {
        return unit((Supplier<A>) () -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    /** The codec made by {@link #codec()}; dispatch recognises it to read its fields inline. */
    static final class MapCodecCodec<A> implements Codec<A> {
        final MapCodec<A> mapCodec;

        MapCodecCodec(MapCodec<A> mapCodec) {
            this.mapCodec = mapCodec;
        }

        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> mapCodec.decode(ops, input)).map(a -> Pair.of(a, input));
        }

        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            T base = prefix == null || prefix.equals(ops.empty()) ? ops.emptyMap() : prefix;
            return mapCodec.encode(input, ops, base);
        }
    }
}
