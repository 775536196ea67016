/* Stand-in host: not Minecraft's code. A kind of thing world generation places, and the two the
 * stand-in has: trees and water springs. */
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.Fluids;

public abstract class Feature<FC> {
    public abstract boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource r, BlockPos pos);

    /** A trunk of logs with a round crown of leaves, on dirt or grass. */
    public record TreeConfiguration(BlockState log, BlockState leaves, int minHeight, int maxHeight) {}

    /**
     * Minecraft's tree feature shapes its tree with trunk and foliage placers from its
     * configuration, but this one always builds a straight trunk under a fixed crown.
     */
    public static final Feature<TreeConfiguration> TREE = new Feature<>() {
        @Override
        public boolean place(TreeConfiguration c, WorldGenLevel level, ChunkGenerator generator, RandomSource r, BlockPos pos) {
            if (!level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_144274_)) return false;
            int h = c.minHeight() + r.m_188503_(c.maxHeight() - c.minHeight() + 1);
            for (int i = 0; i < h; i++) if (!free(level.m_8055_(pos.m_6630_(i)))) return false;
            for (int dy = h - 3; dy <= h; dy++) {
                int rad = dy >= h - 1 ? 1 : 2;
                for (int dx = -rad; dx <= rad; dx++)
                    for (int dz = -rad; dz <= rad; dz++) {
                        if (Math.abs(dx) == rad && Math.abs(dz) == rad && r.m_188499_()) continue;
                        BlockPos p = pos.m_7918_(dx, dy, dz);
                        if (free(level.m_8055_(p))) level.m_7731_(p, c.leaves(), 2);
                    }
            }
            for (int i = 0; i < h; i++) level.m_7731_(pos.m_6630_(i), c.log(), 2);
            level.m_7731_(pos.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
            return true;
        }

        private boolean free(BlockState s) { return s.m_60795_() || s.m_247087_() || s.m_204336_(BlockTags.f_13035_); }
    };

    /** A water source in a hillside: rock or earth above, below and on three sides, open on the fourth. */
    public static final Feature<Void> SPRING = new Feature<>() {
        // Minecraft's spring takes its fluid, valid blocks and rock and hole counts from a
        // configuration, but here they are fixed at three rock sides and one open side.
        @Override
        public boolean place(Void c, WorldGenLevel level, ChunkGenerator generator, RandomSource r, BlockPos pos) {
            if (!stone(level.m_8055_(pos)) || !stone(level.m_8055_(pos.m_7494_())) || !stone(level.m_8055_(pos.m_7495_())))
                return false;
            int rock = 0, open = 0;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockState s = level.m_8055_(pos.m_121945_(d));
                if (stone(s)) rock++;
                else if (s.m_60795_()) open++;
            }
            if (rock != 3 || open != 1) return false;
            level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 2);
            level.m_186469_(pos, Fluids.f_76193_, 0);
            return true;
        }

        private boolean stone(BlockState s) { return s.m_204336_(BlockTags.f_13061_) || s.m_204336_(BlockTags.f_144274_); }
    };
}
