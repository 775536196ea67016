/*
 * Reshapes the ground around planned springs for the 16 by 16 inner cells of a column grid. run
 * passes each cell with a spring and springQ under 1.8 to column, which finds the ground height,
 * rolls two hashed numbers and picks materials and a plant by springQ band: below 1.0 an inner
 * pool, then a narrow shoulder band up to 1.35, then an outer face. One mutable position is shared
 * by every helper, so each write goes wherever the last read left it.
 */
package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.RegionPlan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SmallDripleafBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Decorates the ground around planned springs.  The planner gives a centre,
 * a direction and a strength; ground blocks and small plants are chosen from
 * hashes of the column position.
 */
final class SpringDecor {
    private SpringDecor() {}

    /**
     * Visits indices 1 to 16 on each axis with row stride WaterPlacer.CW, so the ring at index 0
     * is never decorated here; cells with no spring or with springQ of 1.8 or more are left alone.
     */
    static void run(WorldGenLevel level, Planner.Column[] cols,
                    BlockPos.MutableBlockPos m) {
        for (int i = 1; i <= 16; i++) {
            for (int j = 1; j <= 16; j++) {
                Planner.Column c = cols[i + j * WaterPlacer.CW];
                if (c.spring == null || c.springQ >= 1.8) continue;
                column(level, m, c, c.spring, c.x, c.z);
            }
        }
    }

    private static void column(WorldGenLevel level, BlockPos.MutableBlockPos m,
                               Planner.Column c, RegionPlan.Spring spring,
                               int x, int z) {
        // Scans down from four above the spring level and stops at the first block that fails all
        // three pass-through checks, which becomes the ground. With spring.level 64 the loop
        // checks 68 down to 59, and if none stops it y ends at 58 unchecked, where natural() alone
        // decides.
        int y = spring.level + 4;
        while (y > spring.level - 6) {
            BlockState st = level.m_8055_(m.m_122178_(x, y, z));
            if (!st.m_60795_() && st.m_60819_().m_76178_() && !st.m_247087_()) {
                break;
            }
            y--;
        }
        // Tests the fluid one above the ground against the tag; this only picks the underwater
        // branch of the inner zone.
        boolean submerged = level.m_6425_(m.m_122178_(x, y + 1, z))
                                 .m_205070_(FluidTags.f_13131_);

        double q = c.springQ;
        // Two rolls in [0, 1) per column; different seed constants and swapped coordinates keep
        // the material choice and the plant choice from tracking each other.
        double materialRoll = hash(x, z, spring.seed ^ 0xBL);
        double propRoll = hash(z, x, spring.seed ^ 0xDL);
        BlockState ground = level.m_8055_(m.m_122178_(x, y, z));
        // This read leaves m at the ground, so later writes land on that block until m moves;
        // columns whose ground is not natural are left untouched.
        if (!natural(ground)) return;

        // Angle from the spring centre to this column's centre; outward projects (dx, dz) onto
        // that unit vector, so it is positive on the side the direction points to and negative
        // behind the centre.
        double angle = Math.atan2(z + 0.5D - spring.z, x + 0.5D - spring.x);
        double outward = Math.cos(angle) * spring.dx + Math.sin(angle) * spring.dz;

        if (q < 1.0D) {
            if (submerged) {
                // Bed split by materialRoll: 42% first, 38% second, 20% third.
                BlockState bed = materialRoll < 0.42D ? Blocks.f_50129_.m_49966_()
                    : materialRoll < 0.80D ? Blocks.f_220864_.m_49966_()
                    : Blocks.f_152544_.m_49966_();
                level.m_7731_(m, bed, 2);
                // Order matters here: the y + 2 read moves m, and the argument moves it back to y
                // + 1 before smallDripleaf runs. This happens for 12% of columns.
                if (propRoll < 0.12D
                        && level.m_8055_(m.m_122178_(x, y + 2, z)).m_60795_()) {
                    smallDripleaf(level, m.m_122178_(x, y + 1, z), x, z, true);
                }
            } else {
                // Dry inner ground is split 40/25/20/15 over four blocks.
                BlockState wet = materialRoll < 0.40D ? Blocks.f_152544_.m_49966_()
                    : materialRoll < 0.65D ? Blocks.f_220864_.m_49966_()
                    : materialRoll < 0.85D ? Blocks.f_152549_.m_49966_()
                    : Blocks.f_50129_.m_49966_();
                level.m_7731_(m, wet, 2);
                // Plants go on the block above the ground.
                if (!level.m_8055_(m.m_122178_(x, y + 1, z)).m_60795_()) return;
                // With m now at y + 1, 40% of columns get a plant through put(); 40 to 50% get a
                // small dripleaf, but only on the first or fourth wet material.
                if (propRoll < 0.40D) {
                    put(level, m, Blocks.f_152543_.m_49966_());
                } else if (propRoll < 0.50D
                        && (materialRoll < 0.40D || materialRoll >= 0.85D)) {
                    smallDripleaf(level, m, x, z, false);
                }
            }
            return;
        }

        // shoulder is near zero when angle - downslope is near 2 radians (mod 2π); the 0.28 bound
        // keeps about ±0.57 rad around it. For example a difference of 2 gives 0, and 2.6 gives
        // sin(0.3) ≈ 0.296, which is outside.
        double downslope = Math.atan2(spring.dz, spring.dx);
        double shoulder = Math.sin((angle - downslope - 2.0D) / 2.0D);
        boolean side = q < 1.35D && Math.abs(shoulder) < 0.28D;
        // Just over half of shoulder columns get a fixed ground block plus a cap split 50/30/20;
        // the read moves m to y + 1, so the cap lands there, and only if that space passes the
        // test.
        if (side && propRoll < 0.55D) {
            level.m_7731_(m, Blocks.f_220864_.m_49966_(), 2);
            BlockState cap = materialRoll < 0.50D ? Blocks.f_220844_.m_49966_()
                : materialRoll < 0.80D ? Blocks.f_220849_.m_49966_()
                : Blocks.f_50079_.m_49966_();
            BlockState above = level.m_8055_(m.m_122178_(x, y + 1, z));
            if (above.m_60795_() || above.m_247087_() && above.m_60819_().m_76178_()) {
                level.m_7731_(m, cap, 2);
            }
            return;
        }

        // Outer face: 30/15/13/8% over four blocks, and the other 34% keep their ground.
        Block face = materialRoll < 0.30D ? Blocks.f_152544_
            : materialRoll < 0.45D ? Blocks.f_152549_
            : materialRoll < 0.58D ? Blocks.f_50546_
            : materialRoll < 0.66D ? Blocks.f_220864_ : null;
        if (face != null) {
            level.m_7731_(m, face.m_49966_(), 2);
        }
        if (!level.m_8055_(m.m_122178_(x, y + 1, z)).m_60795_()) return;

        // Branches are tried in order, so columns behind the centre with propRoll under 0.22
        // always get one of two shrubs. Elsewhere 0.08 to 0.14 gives a block facing face(x, z)
        // only on the first or fourth face material and otherwise falls through to the 0.40
        // branch; above 0.50 nothing is placed.
        if (outward < -0.35D && propRoll < 0.22D) {
            BlockState shrub = propRoll < 0.09D ? Blocks.f_152542_.m_49966_()
                : Blocks.f_152541_.m_49966_();
            put(level, m, shrub);
        } else if (propRoll < 0.08D) {
            put(level, m, Blocks.f_50079_.m_49966_());
        } else if (propRoll < 0.14D
                && (face == Blocks.f_152544_ || face == Blocks.f_220864_)) {
            put(level, m, Blocks.f_152545_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, face(x, z)));
        } else if (propRoll < 0.40D) {
            put(level, m, Blocks.f_152543_.m_49966_());
        } else if (propRoll < 0.50D) {
            put(level, m, Blocks.f_50035_.m_49966_());
        }
    }

    /**
     * Ground that may be replaced: anything in the tag or one of the listed blocks. Any other
     * ground makes column() return.
     */
    private static boolean natural(BlockState st) {
        return st.m_204336_(BlockTags.f_144274_)
            || st.m_60713_(Blocks.f_50440_)
            || st.m_60713_(Blocks.f_50069_)
            || st.m_60713_(Blocks.f_49994_)
            || st.m_60713_(Blocks.f_49992_)
            || st.m_60713_(Blocks.f_50129_)
            || st.m_60713_(Blocks.f_220864_)
            || st.m_60713_(Blocks.f_152544_)
            || st.m_60713_(Blocks.f_50334_)
            || st.m_60713_(Blocks.f_50228_)
            || st.m_60713_(Blocks.f_50122_)
            || st.m_60713_(Blocks.f_152496_)
            || st.m_60713_(Blocks.f_152550_)
            || st.m_60713_(Blocks.f_50127_)
            || st.m_60713_(Blocks.f_50652_);
    }

    /**
     * Writes at m only when the state's own check for that position passes, so plants that cannot
     * stand there are skipped.
     */
    private static void put(WorldGenLevel level, BlockPos.MutableBlockPos m,
                            BlockState state) {
        if (state.m_60710_(level, m)) {
            level.m_7731_(m, state, 2);
        }
    }

    /**
     * Places both halves at m and the block above, sharing face(x, z). The lower half carries the
     * underwater flag and the upper half always has it false; unlike put(), no placement check
     * runs, only the m_60795_ test on the upper space.
     */
    private static void smallDripleaf(WorldGenLevel level,
                                      BlockPos.MutableBlockPos m,
                                      int x, int z, boolean underwater) {
        BlockPos pos = m.m_7949_();
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) return;
        BlockState lower = Blocks.f_152547_.m_49966_()
            .m_61124_(SmallDripleafBlock.f_52858_, DoubleBlockHalf.LOWER)
            .m_61124_(BlockStateProperties.f_61374_, face(x, z))
            .m_61124_(BlockStateProperties.f_61362_, underwater);
        BlockState upper = lower.m_61124_(SmallDripleafBlock.f_52858_,
            DoubleBlockHalf.UPPER).m_61124_(BlockStateProperties.f_61362_, false);
        level.m_7731_(pos, lower, 2);
        level.m_7731_(pos.m_7494_(), upper, 2);
    }

    /**
     * Maps the column to one of four values: x = 1, z = 1 gives 48 mod 4 = 0, and x = -1, z = 0
     * gives floorMod(-31, 4) = 1, so negative coordinates stay in range.
     */
    private static Direction face(int x, int z) {
        return Direction.m_122407_((int) Math.floorMod(x * 31L + z * 17L, 4L));
    }

    /**
     * Multiplies each coordinate by a large constant, xors in the seed, scrambles with
     * shift-xor-multiply steps and keeps the top 53 bits scaled by 2^-53 into [0, 1). At x = z = 0
     * the result depends on the seed alone.
     */
    private static double hash(int x, int z, long seed) {
        long n = x * -7046029254386353131L ^ z * -4417276706812531889L ^ seed;
        n ^= n >>> 31;
        n *= -4658895280553007687L;
        n ^= n >>> 29;
        return (n >>> 11) * (1.0D / (1L << 53));
    }
}
