/*
 * Estimates a column's surface height in two passes: roughSurface walks the rough function in
 * 8-block steps, and at then climbs, descends and bisects the exact function to about one block. A
 * point counts as solid where a function is positive. The rough pass starts from the height stored
 * in last, so each call depends on the column queried before it.
 */
package com.ralveza.rivergence.plan;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Surface height probe: finds the surface roughly with the initial density,
 * then refines it against the final density.
 */
public final class FastHeights implements Drainage.Heights {
    private final DensityFunction rough;
    private final DensityFunction exact;
    private final int minY;
    private final int maxY;
    /**
     * Seed for the next rough search, clamped into range there; reset to 80 when a column reaches
     * minY.
     */
    private int last = 80;

    public FastHeights(RandomState state, int minY, int maxY) {
        this.rough = state.m_224578_().f_209390_();
        this.exact = state.m_224578_().f_209391_();
        this.minY = minY;
        this.maxY = maxY;
    }

    private static double d(DensityFunction f, int x, int y, int z) {
        return f.m_207386_(new DensityFunction.SinglePointContext(x, y, z));
    }

    @Override
    public double at(int x, int z) {
        double est = roughSurface(x, z);
        if (est <= this.minY) {
            return this.minY;
        }
        // Start 12 above the rough midpoint and climb at most 8 steps of 8 while still solid,
        // bounding the climb to 64 blocks.
        int y = (int) Math.min(this.maxY - 1, est + 12);
        int k = 0;
        while (k++ < 8 && y + 8 < this.maxY && d(exact, x, y, z) > 0) {
            y += 8;
        }
        int step = 4;
        // Descend in 4-block steps until the point 4 below is solid, so y - 4 is solid and y is
        // not.
        while (y > this.minY && d(exact, x, y - step, z) <= 0) {
            y -= step;
        }
        double lo = y - step;
        double hi = y;
        // Two halvings shrink the 4-block bracket to 1: for lo 60 and hi 64, mid 62 is tested,
        // then 61 or 63, and floor(lo) is returned.
        for (int i = 0; i < 2; i++) {
            double mid = (lo + hi) / 2.0;
            if (d(exact, x, (int) Math.round(mid), z) > 0) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return Math.floor(lo);
    }

    double roughSurface(int x, int z) {
        int step = 8;
        int y = Math.max(this.minY + 8, Math.min(this.maxY - 8, this.last));
        if (d(rough, x, y, z) > 0) {
            while (y + step < this.maxY && d(rough, x, y + step, z) > 0) {
                y += step;
            }
        } else {
            do {
                y -= step;
            } while (y > this.minY && d(rough, x, y, z) <= 0);
            if (y <= this.minY) {
                this.last = 80;
                return this.minY;
            }
        }
        this.last = y;
        // The surface lies between solid y and non-solid y + 8, so the midpoint is returned: y 64
        // gives 68.
        return y + step / 2.0;
    }
}
