package com.ralveza.rivergence.world;

import com.mojang.serialization.MapCodec;
import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.Planner.Column;

import java.util.Arrays;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Wraps a density function with the planner's carve, fill, wall and raise adjustments. A
 * per-thread cache holds planned {@link Planner.Column}s per chunk so neighbouring evaluations
 * share one plan.
 */
public final class CarveDensity implements DensityFunction {
    /** Per-thread flag for read-only peeks: columns are planned without committing. */
    public static final ThreadLocal<Boolean> PEEK = ThreadLocal.withInitial(() -> false);

    /** Per-thread startup flag. */
    public static final ThreadLocal<Boolean> STARTING = ThreadLocal.withInitial(() -> false);
    /** Planner being set up on this thread. */
    public static final ThreadLocal<Planner> SETTING_UP = new ThreadLocal<>();

    /** Per-thread cache of planned columns: four chunk slots, each holding the 16×16 columns of
     *  one chunk and which of them have been planned. */
    private static final class Cache {
        /**
         * Long.MIN_VALUE marks a slot that holds no chunk yet.
         */
        final long[] keys = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
        /** Whether a slot was filled by a peek read; such a slot is refilled before it serves
         *  a live read. */
        final boolean[] peeked = new boolean[4];
        // One slot per chunk-coordinate parity, 256 columns each.
        final Column[][] cols = new Column[4][256];
        final boolean[][] done = new boolean[4][256];
        { for (Column[] row : cols) for (int i = 0; i < row.length; i++) row[i] = new Column(); }
    }
    private final DensityFunction input;
    private final Planner planner;
    private final ThreadLocal<Cache> cache;
    /** Bed-only mode: apply just the bed carve, up to two blocks above the water level, and
     *  pass everything else through. */
    private final boolean bedOnly;

    public CarveDensity(DensityFunction input, Planner planner, boolean bedOnly) {
        this(input, planner, ThreadLocal.withInitial(Cache::new), bedOnly);
    }
    private CarveDensity(DensityFunction input, Planner planner, ThreadLocal<Cache> cache,
                         boolean bedOnly) {
        this.input = input;
        this.planner = planner;
        this.cache = cache;
        this.bedOnly = bedOnly;
    }

    /** Cache slot by the parity of the chunk coordinates. */
    private static int slot(int x, int z) { return ((x >> 4) & 1) << 1 | (z >> 4) & 1; }

    private Column column(int x, int z) {
        Cache c = cache.get();
        // The four chunks of any 2×2 block land in different slots. Two chunks with equal
        // coordinate parity evict each other.
        int slot = slot(x, z);
        // Chunk x fills the high 32 bits. Chunk z is masked so a negative z cannot sign-extend
        // over them.
        long key = (((long) (x >> 4)) << 32) ^ ((z >> 4) & 0xffffffffL);
        boolean peek = PEEK.get();
        Column col;
        // Refill a slot that holds another chunk, or that a peek filled when this read is live.
        if (c.keys[slot] != key || (c.peeked[slot] && !peek)) {
            c.keys[slot] = key;
            c.peeked[slot] = peek;
            // Column objects are reused and only the done flags are cleared, so planner.column
            // must overwrite every field it relies on.
            Arrays.fill(c.done[slot], false);
        }
        int i = (x & 15) << 4 | (z & 15);
        col = c.cols[slot][i];
        if (!c.done[slot][i]) {
            planner.column(x, z, col, !peek);
            // A peek into a live slot is not kept, so the next live read plans the column again.
            c.done[slot][i] = c.peeked[slot] == peek;
        }
        return col;
    }

    @Override public double m_207386_(FunctionContext ctx) {
        Column col = column(ctx.m_207115_(), ctx.m_207113_());
        if (bedOnly) {
            int y = ctx.m_207114_();
            // Between bed + 0.5 and water + 2 the density is capped at a ramp that is at most 0.
            // For example, y = bed + 4.5 caps it at -1. Outside that band the input passes
            // through unchanged.
            if (col.bed != Double.POSITIVE_INFINITY && y >= col.bed + 0.5 && y <= col.water + 2) {
                return Math.min(input.m_207386_(ctx), (col.bed + 0.5 - y) * 0.25);
            }
            return input.m_207386_(ctx);
        }
        int y = ctx.m_207114_();
        // The cap is 0 at carve + 0.5 and changes by 0.25 per block. With carve 62, y = 64 gives
        // -0.625 and y = 60 gives 0.625.
        double cap = col.carve == Double.POSITIVE_INFINITY ? Double.POSITIVE_INFINITY : (col.carve + 0.5 - y) * 0.25;
        final double value;
        // At and above the carve line the input is not evaluated at all.
        if (cap <= 0) {
            value = cap;                       // subtract only; never add solid above the level
        } else {
            value = input.m_207386_(ctx);
            double density = value;
            // Fill lifts density only within 16 blocks below the fill level. The carve cap applied
            // next still wins over it.
            if (col.fill != Double.NEGATIVE_INFINITY && y <= col.fill + 0.5 && y >= col.fill - 16.0) {
                density = Math.max(density, (col.fill + 0.5 - y) * 0.25);
            }
            density = Math.min(density, cap);
            if (col.wallTop != Integer.MIN_VALUE && y >= col.wallBase && y <= col.wallTop) {
                return Math.max(density, 1.0);
            }
            if (col.raise != Double.NEGATIVE_INFINITY && y <= col.raise + 0.5 && y >= col.raise - 3.0 && groundUnder(col, ctx)) {
                return Math.max(density, (col.raise + 0.5 - y) * 0.25);
            }
            return density;
        }
        if (col.wallTop != Integer.MIN_VALUE && y >= col.wallBase && y <= col.wallTop) {
            // Wall columns are solid from wallBase to wallTop whatever the carve said.
            return Math.max(value, 1.0);
        }
        // Raise the ground up to the raise level where there is ground below to carry it.
        if (col.raise != Double.NEGATIVE_INFINITY && y <= col.raise + 0.5 && y >= col.raise - 3.0 && groundUnder(col, ctx)) {
            return Math.max(value, (col.raise + 0.5 - y) * 0.25);
        }
        return value;       // natural surface above the line: keep it.
    }

    /** Whether the unmodified input is solid four blocks below the raise level, and that block
     *  is not carved away. */
    private boolean groundUnder(Column col, FunctionContext ctx) {
        // The probe sits one block below the raise band. A raise of 70.3 probes y = 66, and the
        // band covers y = 68 to 70.
        int probeY = (int) Math.floor(col.raise) - 4;
        // If the carve line reaches the probe block, that ground would be cut away, so nothing is
        // raised.
        if (col.carve != Double.POSITIVE_INFINITY && col.carve < probeY + 0.5) return false;
        return input.m_207386_(new SinglePointContext(ctx.m_207115_(), probeY, ctx.m_207113_())) > 0.0;
    }

    @Override public void m_207362_(double[] out, ContextProvider p) {
        // Points are filled one at a time so each lookup goes through the column cache.
        p.m_207207_(out, this);      // per-block path
    }

    @Override public DensityFunction m_207456_(Visitor v) {
        // The mapped copy shares this planner and the same per-thread cache, so copies reuse each
        // other's planned columns.
        return v.m_214017_(new CarveDensity(input.m_207456_(v), planner, cache, bedOnly));
    }

    // Report a minimum no higher than -100.
    @Override public double m_207402_() { return Math.min(input.m_207402_(), -100.0); }
    @Override public double m_207401_() { return input.m_207401_(); }

    @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
        // The codec carries no fields and always yields this same instance.
        return KeyDispatchDataCodec.m_216238_(MapCodec.unit(this));
    }
}
