/* Stand-in host: not Minecraft's code. Reads a world: blocks, chunks, heights, biomes, registries. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Declares only a few reads, while Minecraft's LevelReader also has defaults such as light-level
 * checks.
 */
public interface LevelReader extends BlockAndTintGetter, EntityGetter {
    DimensionType m_6042_();
    Holder<Biome> m_204166_(BlockPos pos);
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create);
    int m_6924_(Heightmap.Types type, int x, int z);
    int m_5736_();
    boolean m_7232_(int chunkX, int chunkZ);
    RegistryAccess m_9598_();

    default boolean m_46805_(BlockPos pos) { return m_7232_(pos.getX() >> 4, pos.getZ() >> 4); }
    default ChunkAccess getChunk(int x, int z) { return m_6522_(x, z, ChunkStatus.f_62326_, true); }
    default int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }
    default DimensionType dimensionType() { return m_6042_(); }
}
