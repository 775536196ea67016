/* Stand-in host: not Minecraft's code. The world as a chunk's feature step sees it: the chunks up to
 * eight away can be read (biomes always; blocks as far as those chunks are generated), the chunk
 * and its eight neighbours written. Reading further fails; a write further out is logged and
 * dropped, as in the game. */
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTickAccess;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }


    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int READ_RADIUS = 8;

    private int distance(int x, int z) {
        return Math.max(Math.abs((x >> 4) - center.m_7697_().f_45578_), Math.abs((z >> 4) - center.m_7697_().f_45579_));
    }

    private ChunkAccess chunk(int x, int z, ChunkStatus status) {
        if (distance(x, z) > READ_RADIUS)
            throw new IllegalStateException("Requested chunk unavailable during world generation: [" + (x >> 4) + ", " + (z >> 4)
                    + "] from " + center.m_7697_());
        // Biomes are made here when missing; anything further must already be there.
        if (!status.isOrAfter(ChunkStatus.NOISE)) return level.m_7726_().getChunk(x >> 4, z >> 4, status, true);
        ChunkAccess c = level.m_7726_().getChunk(x >> 4, z >> 4, ChunkStatus.EMPTY, true);
        if (!c.getStatus().isOrAfter(status))
            throw new IllegalStateException("Requested chunk unavailable during world generation: " + c.m_7697_() + " at " + status);
        return c;
    }

    private ChunkAccess chunk(int x, int z) { return chunk(x, z, ChunkStatus.EMPTY); }

    @Override public ServerLevel m_6018_() { return level; }
    @Override public long m_7328_() { return level.m_7328_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public DimensionType m_6042_() { return level.m_6042_(); }
    @Override public RegistryAccess m_9598_() { return level.m_9598_(); }
    @Override public int m_5736_() { return level.m_5736_(); }
    @Override public long m_46467_() { return level.m_46467_(); }
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return level.m_6436_(pos); }
    @Override public LevelTickAccess<Block> m_183326_() { return level.m_183326_(); }
    @Override public LevelTickAccess<Fluid> m_183324_() { return level.m_183324_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (pos.getY() < m_141937_() || pos.getY() >= m_151558_()) return Blocks.f_50016_.m_49966_();
        return chunk(pos.getX(), pos.getZ()).getBlockState(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < m_141937_() || pos.getY() >= m_151558_()) return false;
        if (distance(pos.getX(), pos.getZ()) > 1) {
            LOGGER.error("Detected setBlock in a far chunk [{}, {}], pos: {}, status: features, currently generating: {}",
                    pos.getX() >> 4, pos.getZ() >> 4, pos, center.m_7697_());
            return false;
        }
        // The result is whether the state the chunk hands back differs from the one written; the
        // game's region returns true for any write it lets through.
        return chunk(pos.getX(), pos.getZ()).setBlockState(pos, state) != state;
    }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return chunk(x, z).getHeight(type, x, z) + 1; }

    @Override public boolean m_45527_(BlockPos pos) { return pos.getY() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return chunk(pos.getX(), pos.getZ(), ChunkStatus.BIOMES).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /**
     * The create flag is ignored here, so a chunk out of reach or short of the status always
     * throws, where the game's region gives null when the flag is false.
     */
    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return chunk(x << 4, z << 4, status); }

    @Override
    public boolean m_7232_(int x, int z) { return distance(x << 4, z << 4) <= READ_RADIUS; }

    /**
     * The entity goes straight to the server level here, while the game's region adds it to the
     * chunk at its own position.
     */
    @Override public void m_47205_(Entity entity) { level.m_47205_(entity); }
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) { return List.of(); }
    @Override public List<? extends Player> m_6907_() { return List.of(); }
}
