/* Stand-in host: not Minecraft's code. The highest blocks of each column of a chunk, by kinds of
 * block: a height is one above the highest block the kind counts. */
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::isSolid),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR(BlockState::isSolid),
        MOTION_BLOCKING(s -> s.isSolid() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.isSolid() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) { this.counts = counts; }

        public Predicate<BlockState> isOpaque() { return counts; }
    }

    private final int[] heights = new int[256];
    private final Types type;

    public Heightmap(Types type, int minY) {
        this.type = type;
        Arrays.fill(heights, minY);
    }

    public int getFirstAvailable(int x, int z) { return heights[(x & 15) + (z & 15) * 16]; }

    public void setHeight(int x, int z, int y) { heights[(x & 15) + (z & 15) * 16] = y; }

    public Types type() { return type; }
}
