/* Stand-in host: not DataFixerUpper's code. Two-way conversion between a Java value and a serialized form. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /** Reads a value; the pair's second part is the input left over. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Writes a value into {@code prefix} (usually {@link DynamicOps#empty()}). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    List<A> out = new ArrayList<>(elements.size());
                    for (int i = 0; i < elements.size(); i++) {
                        DataResult<A> r = self.parse(ops, elements.get(i));
                        // Stops at the first bad element with no partial value; DataFixerUpper's
                        // list codec keeps decoding and returns the good elements as a partial
                        // result.
                        if (r.isError()) return failure("element " + i + ": ", r);
                        out.add(r.result().orElse(null));
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(out), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>(input.size());
                for (int i = 0; i < input.size(); i++) {
                    DataResult<T> r = self.encodeStart(ops, input.get(i));
                    if (r.isError()) return failure("element " + i + ": ", r);
                    out.add(r.result().orElse(null));
                }
                // A non-empty prefix is an error in this stub; DataFixerUpper's list codec appends
                // the elements to a list prefix.
                return ops.mergeToPrimitive(prefix, ops.createList(out));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, name).flatMap(v -> self.parse(ops, v).mapError(e -> name + ": " + e));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encodeStart(ops, input).mapError(e -> name + ": " + e)
                        .flatMap(v -> ops.mergeToMap(prefix, name, v));
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input)
                        .flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    /**
     * A codec for a map whose field {@code typeKey} (read with this codec) picks the codec for the rest.
     * A codec made from a MapCodec reads its fields inline from the same map; any other from field "value".
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, typeKey)
                        .flatMap(k -> self.parse(ops, k).mapError(e -> typeKey + ": " + e))
                        .flatMap(key -> {
                            Codec<? extends E> c = codec.apply(key);
                            if (c == null) return DataResult.error(() -> "Unknown " + typeKey + ": " + key);
                            if (c instanceof MapCodec.MapCodecCodec<? extends E> mc) {
                                return mc.mapCodec.decode(ops, input).map(e -> (E) e);
                            }
                            return ops.get(input, "value").flatMap(v -> c.parse(ops, v).map(e -> (E) e));
                        });
            }

            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A key = type.apply(input);
                Codec<E> c = (Codec<E>) codec.apply(key);
                if (c == null) return DataResult.error(() -> "Unknown " + typeKey + ": " + key);
                return self.encodeStart(ops, key).flatMap(k -> ops.mergeToMap(prefix, typeKey, k)).flatMap(map -> {
                    if (c instanceof MapCodec.MapCodecCodec<E> mc) return mc.mapCodec.encode(input, ops, map);
                    return c.encodeStart(ops, input).flatMap(v -> ops.mergeToMap(map, "value", v));
                });
            }
        }.codec();
    }

    /** Private helper: an error result carrying another result's message with a prefix. */
    private static <R> DataResult<R> failure(String prefix, DataResult<?> result) {
        String message = result.error().map(DataResult.PartialResult::message).orElse("unknown error");
        return DataResult.error(() -> prefix + message);
    }

    Codec<String> STRING = new PrimitiveCodec<>("String") {
        <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };
}
