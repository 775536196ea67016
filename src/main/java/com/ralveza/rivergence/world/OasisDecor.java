/*
 * Decorates one column of an oasis ring during world generation. ring reads the column's oasis
 * field value, scans down from eight above the oasis level for ground, and only continues on
 * natural ground. It repaints that ground from a noise-driven green value, then uses one random
 * draw to place at most one plant: a palm, sugar cane beside water, a sparse plant on bare ground,
 * or grass and flowers. The caller's MutableBlockPos is overwritten, and every block write uses
 * flag 2.
 */
package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.RegionPlan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** The oasis's green ring: ground cover and plants grown from the
 *  plan - sugar cane beside the water, occasional palms, grass and
 *  flowers where the ring is green, a sparse sprinkling beyond. */
final class OasisDecor {
    private OasisDecor() {}

    static void ring(WorldGenLevel level, Planner.Column c, int x, int z,
                                RandomSource r, BlockPos.MutableBlockPos m) {
        RegionPlan.Oasis o = c.oasis;
        double q = c.oasisQ;
        // Only the band 1.0..2.4 of the oasis field is decorated.
        if (q < 1.0 || q > 2.4) return;
        // The scan runs from o.level+8 down to o.level-1 and stops at the first block that is
        // neither air nor replaceable.
        int y = o.level + 8;
        BlockState g = null;
        for (; y >= o.level - 1; y--) {
            g = level.m_8055_(m.m_122178_(x, y, z));
            if (!g.m_60795_() && !g.m_247087_()) break;
        }
        // When nothing stopped the scan, y ends at o.level-2, which is below the window.
        if (y < o.level - 1 || g == null || !g.m_60819_().m_76178_())
            return; // no ground found, or the ground is waterlogged
        // Only decorate natural ground.
        if (!g.m_204336_(BlockTags.f_13029_) && !g.m_60713_(Blocks.f_50062_)
                && !g.m_204336_(BlockTags.f_198156_) && !g.m_204336_(BlockTags.f_144274_)
                && !g.m_60713_(Blocks.f_50440_) && !g.m_60713_(Blocks.f_49994_)) return;
        BlockPos ground = new BlockPos(x, y, z);
        BlockPos at = ground.m_7494_();
        // One noise field across the ring, fading outward with q.
        double green = (Planner.valueNoise(x / 3.5, z / 3.5, 101L) + 1) / 2
                - (q - 1.0) * 0.55;
        boolean grass = green > 0.12;
        if (grass) {
            // Above 0.2 the first block is always used; between 0.12 and 0.2 it is a coin flip.
            level.m_7731_(ground, (green > 0.2 || r.m_188501_() < 0.5
                            ? Blocks.f_50440_ : Blocks.f_50546_).m_49966_(), 2);
        } else if (q < 1.8 && green > -0.05) {
            level.m_7731_(ground, Blocks.f_50546_.m_49966_(), 2);
        }
        // Plants are placed only where the block above the ground passes the air check.
        if (!level.m_8055_(at).m_60795_()) return;
        boolean wetSide = false;
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (level.m_6425_(ground.m_121945_(d)).m_205070_(FluidTags.f_13131_))
                wetSide = true;
        float f = r.m_188501_();
        // The single draw f orders the choices: f=0.01 on a wet-sided grass column at q=1.5 grows
        // a palm, not cane.
        if (q > 1.12 && q < 1.9 && f < 0.022 && grass) {
            palm(level, at, o, x, z, r);
        } else if (wetSide && f < 0.45) {
            cane(level, at, r);
        } else if (!grass) {
            if (f < 0.03)
                level.m_7731_(at, Blocks.f_50036_.m_49966_(), 2);
        } else if (f < 0.32) {
            // f below 0.08 picks the first double plant, 0.08 up to 0.32 the second.
            Block b = f < 0.08 ? Blocks.f_50360_ : Blocks.f_50359_;
            level.m_7731_(at, b.m_49966_()
                    .m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
            if (level.m_8055_(at.m_7494_()).m_60795_())
                level.m_7731_(at.m_7494_(), b.m_49966_()
                        .m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
            else level.m_7731_(at, Blocks.f_50016_.m_49966_(), 2);
        } else if (f < 0.5) {
            level.m_7731_(at, (f < 0.4 ? Blocks.f_50034_ : Blocks.f_50035_)
                    .m_49966_(), 2);
        } else if (f < 0.53) {
            level.m_7731_(at, Blocks.f_50685_.m_49966_(), 2);
        }
    }

    private static void cane(WorldGenLevel level, BlockPos at, RandomSource r) {
        if (!Blocks.f_50130_.m_49966_().m_60710_(level, at))
            return;
        // Cane is 2 to 4 tall and stops at the first block above that is not air.
        int h = 2 + r.m_188503_(3);
        for (int i = 0; i < h && level.m_8055_(at.m_6630_(i)).m_60795_(); i++)
            level.m_7731_(at.m_6630_(i), Blocks.f_50130_.m_49966_(), 2);
    }

    /** A palm: a trunk leaning toward the oasis centre, a crown of
     *  drooping fronds and a few cocoa pods under the crown. */
    private static void palm(WorldGenLevel level, BlockPos base, RegionPlan.Oasis o,
                             int x, int z, RandomSource r) {
        // The lean direction is rounded to -1, 0 or 1 per axis: lx=3, lz=4 gives 0.6 and 0.8, so
        // sx=sz=1; the 1e-6 floor avoids dividing by zero at the centre, where the trunk grows
        // straight.
        double lx = o.x - (x + 0.5), lz = o.z - (z + 0.5);
        double ll = Math.max(1e-6, Math.hypot(lx, lz));
        int sx = (int) Math.round(lx / ll), sz = (int) Math.round(lz / ll);
        int h = 6 + r.m_188503_(4);
        double lean = 1.2 + r.m_188500_() * 1.6;

        // Nothing is placed unless this path, the trunk's own and up to two above it, passes the
        // check.
        for (int i = 0; i <= h + 2; i++) {
            // Check offsets use i*i/h/h, the same curve the trunk uses below; with h=8, lean 2 and
            // sx=1, i=4 gives round(0.5)=1 and i=8 gives 2.
            BlockPos p = base.m_7918_((int) Math.round(sx * lean * i * i / h / h), i,
                    (int) Math.round(sz * lean * i * i / h / h));
            if (!level.m_8055_(p).m_60795_()) return;
        }

        BlockState log = Blocks.f_50002_.m_49966_();
        BlockPos top = base;
        for (int i = 0; i < h; i++) {
            double t = (double) i / h;
            top = base.m_7918_((int) Math.round(sx * lean * t * t), i,
                    (int) Math.round(sz * lean * t * t));
            level.m_7731_(top, log, 2);
        }

        // The leaves are set with their boolean property true.
        BlockState leaf = Blocks.f_50053_.m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true);
        BlockPos crown = top.m_7494_();
        level.m_7731_(crown, leaf, 2);
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int[] d : dirs) {
            // Diagonal fronds are 2-3 long, straight ones 3-4.
            int len = d[0] != 0 && d[1] != 0 ? 2 + r.m_188503_(2) : 3 + r.m_188503_(2);
            for (int s = 1; s <= len; s++) {
                // Integer division makes the droop 0, 0, -1 and -3 for steps 1 to 4.
                BlockPos p = crown.m_7918_(d[0] * s, -(s * s) / 5, d[1] * s);
                if (level.m_8055_(p).m_60795_()) level.m_7731_(p, leaf, 2);
            }
        }

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Each side of the top log gets a cocoa pod with 35% chance if that spot is air.
            if (r.m_188501_() > 0.35) continue;
            BlockPos p = top.m_121945_(dir);
            if (!level.m_8055_(p).m_60795_()) continue;
            // The pod faces back toward the trunk, with a random age from 0 to 2.
            level.m_7731_(p, Blocks.f_50262_.m_49966_()
                    .m_61124_(CocoaBlock.f_54117_, dir.m_122424_())
                    .m_61124_(CocoaBlock.f_51736_, r.m_188503_(3)), 2);
        }
    }
}
