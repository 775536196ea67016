/*
 * Builds planned walls for the 16 by 16 inner columns of an 18-wide grid, then hangs vines on the
 * ancient style. For each column with a wall, run derives a pillar axis from the wall segment and
 * walks from wallBase to wallTop. It skips blocks it must keep and picks a material from a
 * per-position hash whose seed differs by style. The top row has its own rules, and a notched top
 * is never removed or turned to leaves.
 */
package com.ralveza.rivergence.world;

import com.ralveza.rivergence.plan.Planner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Paints planned walls in either ancient or fresh materials and hangs vines
 * from ancient ones.  Pillar blocks are aligned with the planned wall edge.
 */
final class WallDecor {
    private WallDecor() {}

    static void run(WorldGenLevel level, Planner.Column[] cols,
                    BlockPos.MutableBlockPos m) {
        for (int i = 1; i <= 16; i++) {
            for (int j = 1; j <= 16; j++) {
                Planner.Column c = cols[i + j * 18];
                if (c.wall == null) continue;
                boolean ancient = c.wall.ancient;
                double dx = c.wall.bx - c.wall.ax;
                double dz = c.wall.bz - c.wall.az;
                // The axis follows the longer of the segment's x and z spans; equal spans, such as
                // dx = 3 and dz = -3, give Z.
                Direction.Axis axis = Math.abs(dx) > Math.abs(dz)
                    ? Direction.Axis.X : Direction.Axis.Z;
                for (int y = c.wallBase; y <= c.wallTop; y++) {
                    BlockState st = level.m_8055_(m.m_122178_(c.x, y, c.z));
                    // Keeps blocks that fail the first check and hold a fluid, unless they are
                    // exactly f_49990_. The next line also keeps the rest that fail the first
                    // check and are not natural.
                    if (!st.m_60795_() && !st.m_60819_().m_76178_()
                            && !st.m_60713_(Blocks.f_49990_)) continue;
                    if (!st.m_60795_() && !natural(st)) continue;
                    // Per-block roll, so heights in one column differ; the two styles use
                    // different seeds.
                    double r = BankDecor.hash(c.x, y, c.z, ancient ? 121L : 122L);
                    boolean upper = y == c.wallTop;
                    BlockState put;
                    if (ancient) {
                        // 12% of unnotched ancient tops become f_50016_, the block TreeClear also
                        // clears to, leaving a gap.
                        if (upper && !c.wallNotch && r < 0.12D) {
                            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                            continue;
                        }
                        Block b = r < 0.38D
                            ? Blocks.f_50222_
                            : r < 0.62D ? Blocks.f_50223_
                            : r < 0.78D ? Blocks.f_50224_
                            : r < 0.88D ? Blocks.f_50652_
                            : r < 0.95D ? Blocks.f_50079_ : Blocks.f_50334_;
                        // Any remaining top with r under 0.50 is forced to one block; on an
                        // unnotched top that means 0.12 to 0.50, since lower rolls were already
                        // cut.
                        if (upper && r < 0.50D) b = Blocks.f_50223_;
                        put = b.m_49966_();
                    } else {
                        if (upper && !c.wallNotch && r < 0.35D) {
                            // Fresh unnotched tops with r under 0.35 become leaves with the
                            // LeavesBlock property set, 20% and 15% of the time. TreeClear.ours()
                            // recognises that property and keeps them.
                            put = r < 0.20D
                                ? Blocks.f_50051_.m_49966_()
                                    .m_61124_(LeavesBlock.f_54419_, true)
                                : Blocks.f_50050_.m_49966_()
                                    .m_61124_(LeavesBlock.f_54419_, true);
                        } else {
                            Block b = r < 0.42D
                                ? (r < 0.25D ? Blocks.f_50000_ : Blocks.f_49999_)
                                : r < 0.62D ? Blocks.f_220864_
                                : r < 0.74D ? Blocks.f_220843_
                                : r < 0.86D ? Blocks.f_220834_
                                : r < 0.94D ? Blocks.f_50005_ : Blocks.f_50546_;
                            put = b.m_49966_();
                            // Only blocks with the axis property are turned; others are written as
                            // chosen.
                            if (put.m_61138_(RotatedPillarBlock.f_55923_)) {
                                put = put.m_61124_(RotatedPillarBlock.f_55923_, axis);
                            }
                        }
                    }
                    level.m_7731_(m, put, 2);
                }
                if (!ancient) continue;
                // A side gets a vine when its roll, keyed on the direction's ordinal, is at most
                // 0.18; the vine starts one below the top beside the wall. The length roll ignores
                // the direction, so all sides of a column share one length; a roll of 0.5 gives 1
                // + 2 = 3.
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos start = new BlockPos(c.x, c.wallTop - 1, c.z).m_121945_(d);
                    if (!level.m_8055_(start).m_60795_() || BankDecor.hash(
                        c.x, d.ordinal(), c.z, 123L) > 0.18D) continue;
                    int length = 1 + (int) (BankDecor.hash(c.x, 7, c.z, 124L) * 5.0D);
                    // Grows down only through blocks that pass the first check and stops at the
                    // first that fails.
                    for (int down = 0; down < length; down++) {
                        BlockPos p = start.m_6625_(down);
                        if (!level.m_8055_(p).m_60795_()) break;
                        level.m_7731_(p, Blocks.f_50191_.m_49966_()
                            .m_61124_(VineBlock.m_57883_(d.m_122424_()), true), 2);
                    }
                }
            }
        }
    }

    /**
     * Blocks a wall may overwrite: anything in the listed tags or one of the listed blocks.
     */
    private static boolean natural(BlockState st) {
        return st.m_204336_(BlockTags.f_13061_) || st.m_204336_(BlockTags.f_144274_)
            || st.m_60713_(Blocks.f_50440_) || st.m_204336_(BlockTags.f_13029_)
            || st.m_60713_(Blocks.f_49994_) || st.m_60713_(Blocks.f_50129_)
            || st.m_60713_(Blocks.f_220864_) || st.m_60713_(Blocks.f_50062_)
            || st.m_204336_(BlockTags.f_198156_) || st.m_60713_(Blocks.f_50127_)
            || st.m_60713_(Blocks.f_50652_) || st.m_60713_(Blocks.f_50079_)
            || st.m_60713_(Blocks.f_152544_);
    }
}
