/* Stand-in host: not DataFixerUpper's code. Groups of 1 to 6 record fields, applied to a constructor. */
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.codecs.RecordCodecBuilder.Instance;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only groups of one to six fields exist in this stub; DataFixerUpper's Products go up to sixteen.
 */
@SuppressWarnings("unchecked")
public final class Products {
    private Products() {
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        public P1(RecordCodecBuilder<O, T1> t1) {
            this.t1 = t1;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<T1, O> f) {
            return i.combine(List.of(t1), v -> f.apply((T1) v.get(0)));
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        public P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<T1, T2, O> f) {
            return i.combine(List.of(t1, t2), v -> f.apply((T1) v.get(0), (T2) v.get(1)));
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;

        public P3(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<T1, T2, T3, O> f) {
            return i.combine(List.of(t1, t2, t3), v -> f.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2)));
        }
    }

    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;

        public P4(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                  RecordCodecBuilder<O, T4> t4) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<T1, T2, T3, T4, O> f) {
            return i.combine(List.of(t1, t2, t3, t4),
                    v -> f.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3)));
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;

        public P5(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                  RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<T1, T2, T3, T4, T5, O> f) {
            return i.combine(List.of(t1, t2, t3, t4, t5),
                    v -> f.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4)));
        }
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;

        public P6(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                  RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function6<T1, T2, T3, T4, T5, T6, O> f) {
            return i.combine(List.of(t1, t2, t3, t4, t5, t6), v -> f.apply((T1) v.get(0), (T2) v.get(1),
                    (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5)));
        }
    }
}
