/* Stand-in host: not Minecraft's code. A level: its chunks' blocks, time, weather, game rules and
 * what its side adds (sounds and particles on the client). */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;

    public final RandomSource f_46441_;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registries;
    private final boolean clientSide;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registries,
                    boolean clientSide, long seed) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registries = registries;
        this.clientSide = clientSide;
        this.f_46441_ = this.random = RandomSource.create(seed);
    }

    /** The full chunk at chunk coordinates, or null where the level has none. */
    protected abstract ChunkAccess fullChunk(int cx, int cz);

    /** Called when a block of a full chunk changed. */
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {}

    public abstract WorldData worldData();

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public DimensionType m_6042_() { return dimensionType; }
    @Override public RegistryAccess m_9598_() { return registries; }
    @Override public int m_141937_() { return dimensionType.minY(); }
    @Override public int m_141928_() { return dimensionType.height(); }
    @Override public int m_5736_() { return 63; }

    public GameRules m_46469_() { return worldData().gameRules; }
    @Override public long m_46467_() { return worldData().gameTime; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return worldData().dayTime; }
    public long getDayTime() { return m_46468_(); }
    public boolean m_46471_() { return worldData().raining; }
    public boolean isRaining() { return m_46471_(); }
    public boolean m_46470_() { return worldData().thundering; }
    public BlockPos m_220360_() { return worldData().spawn; }

    /**
     * Always a fresh default instance, where Minecraft works it out from difficulty, time of day
     * and how long the chunk has been lived in.
     */
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Heights out of range give plain air, not Minecraft's void air, and a chunk the level
        // lacks also reads as air, whereas Minecraft asks for the full chunk and loads it if
        // needed.
        if (pos.getY() < m_141937_() || pos.getY() >= m_151558_()) return Blocks.f_50016_.m_49966_();
        ChunkAccess c = fullChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return c == null ? Blocks.f_50016_.m_49966_() : c.getBlockState(pos);
    }

    /**
     * The flags are ignored, so no neighbour updates or client sync happen as in Minecraft.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < m_141937_() || pos.getY() >= m_151558_()) return false;
        ChunkAccess c = fullChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (c == null) return false;
        BlockState old = c.setBlockState(pos, state);
        if (old != state) onBlockChanged(pos.m_7949_(), old, state);
        return old != state;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        ChunkAccess c = fullChunk(x >> 4, z >> 4);
        return c == null ? m_141937_() : c.getHeight(type, x, z) + 1;
    }

    /**
     * Compared against the motion-blocking heightmap, whereas Minecraft checks for full sky light.
     */
    @Override public boolean m_45527_(BlockPos pos) { return pos.getY() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Takes the quart straight, without the biome manager's jitter between neighbouring quarts
        // that Minecraft applies.
        return m_6522_(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.BIOMES, true).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    /** What the server keeps of a world and the client sees: time, weather, rules and spawn. */
    public static final class WorldData {
        public long gameTime, dayTime;
        public boolean raining, thundering;
        public final GameRules gameRules = new GameRules();
        public BlockPos spawn = BlockPos.ZERO;
    }
}
