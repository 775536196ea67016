/* Stand-in host: not DataFixerUpper's code. Builds a map codec for a record from its fields and getters. */
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** One field of a record O: how to get it from O (F) and how to read/write it. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    private static <O, F, T> DataResult<T> encodeField(RecordCodecBuilder<O, F> field, O value,
                                                       DynamicOps<T> ops, T prefix) {
        return field.codec.encode(field.getter.apply(value), ops, prefix);
    }

    public static final class Instance<O> {
        private Instance() {
        }

        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        /**
         * Grouping stops at six fields in this stub, while DataFixerUpper's Instance has group
         * overloads for up to sixteen fields.
         */
        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        /**
         * Used by the Products' apply: the whole record from its fields. Decoding reads every field
         * (reporting all failing ones) and passes the values, in order, to {@code constructor}.
         */
        public RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields,
                                                Function<List<Object>, O> constructor) {
            List<RecordCodecBuilder<O, ?>> all = List.copyOf(fields);
            MapCodec<O> codec = new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, T input) {
                    List<Object> values = new ArrayList<>(all.size());
                    List<String> errors = new ArrayList<>();
                    for (RecordCodecBuilder<O, ?> field : all) {
                        DataResult<?> r = field.codec.decode(ops, input);
                        r.error().ifPresent(e -> errors.add(e.message()));
                        values.add(r.result().orElse(null));
                    }
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
                    return DataResult.success(constructor.apply(values));
                }

                @Override
                public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
                    DataResult<T> result = DataResult.success(prefix);
                    for (RecordCodecBuilder<O, ?> field : all) {
                        result = result.flatMap(p -> encodeField(field, input, ops, p));
                    }
                    return result;
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), codec);
        }
    }
}
