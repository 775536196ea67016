/* Stand-in host: not Minecraft's code. The server's level: chunks generated on demand, entities,
 * players, scheduled ticks with flowing water, and the searches commands use. */
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Chunks round a player within this many chunks tick. */
    public static final int TICKING_RADIUS = 4;

    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final WorldData data = new WorldData();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<Long> forced = new HashSet<>();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>(this::ticking);
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>(this::ticking);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registries, long seed,
                       ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structures) {
        // Every level gets the overworld dimension type here, whatever its key.
        super(dimension, DimensionType.OVERWORLD, registries, false, seed);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState, structures);
    }

    public MinecraftServer getServer() { return server; }
    @Override public WorldData worldData() { return data; }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return seed; }
    public ServerChunkCache m_7726_() { return chunkSource; }

    @Override public LevelTicks<Block> m_183326_() { return blockTicks; }
    @Override public LevelTicks<Fluid> m_183324_() { return fluidTicks; }

    /** Whether a chunk (packed position) runs its ticks: near a player, or forced. */
    private boolean ticking(long chunk) {
        // A fixed four-chunk square round players takes the place of the game's simulation
        // distance and chunk tickets, and the first player in range decides, by whether that chunk
        // is full yet.
        if (forced.contains(chunk)) return true;
        int cx = ChunkPos.m_45592_(chunk), cz = ChunkPos.m_45602_(chunk);
        for (ServerPlayer p : players)
            if (Math.abs((p.m_20183_().getX() >> 4) - cx) <= TICKING_RADIUS && Math.abs((p.m_20183_().getZ() >> 4) - cz) <= TICKING_RADIUS)
                return chunkSource.getChunkNow(cx, cz) != null;
        return false;
    }

    @Override protected ChunkAccess fullChunk(int cx, int cz) { return chunkSource.getChunk(cx, cz, ChunkStatus.f_62326_, true); }

    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return chunkSource.getChunk(x, z, status, create); }

    @Override public boolean m_7232_(int x, int z) { return chunkSource.getChunkNow(x, z) != null; }

    public boolean m_8602_(int x, int z, boolean force) {
        long k = ChunkPos.m_45589_(x, z);
        return force ? forced.add(k) : forced.remove(k);
    }

    /** Water next to a changed block may flow into it. */
    @Override
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {
        if (!now.m_60819_().m_76178_()) m_186469_(pos, now.m_60819_().getType(), 5);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            FluidState f = m_6425_(n);
            if (!f.m_76178_()) m_186469_(n, f.getType(), 5);
        }
    }

    // Entities

    @Override
    public void m_47205_(Entity entity) {
        entity.setLevel(this);
        if (entity instanceof ServerPlayer p) players.add(p);
        entities.add(entity);
    }


    public List<Entity> getAllEntities() { return entities; }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    @Override public List<ServerPlayer> m_6907_() { return players; }

    /** One tick: time, scheduled ticks (water flows), entities. */
    public void tick() {
        // Only time, fluid ticks and non-player entities advance; unlike the game, scheduled block
        // ticks, random ticks and weather never run here.
        data.gameTime++;
        if (m_46469_().getBoolean(net.minecraft.world.level.GameRules.RULE_DAYLIGHT)) data.dayTime++;
        fluidTicks.tick(data.gameTime, 65536, this::tickFluid);
        for (Entity e : entities) {
            if (e.m_213877_()) entities.remove(e);
            else if (!(e instanceof Player)) e.tick();
        }
    }

    /** Water spreads: down where it can, else sideways one level thinner (flowing water that stands on
     * water only sinks); flowing water that lost
     * what fed it thins out and dries up; two sources beside each other over ground make a third. */
    private void tickFluid(BlockPos pos, Fluid type) {
        // Simpler than Minecraft's FlowingFluid: there is no search for a nearby drop, so flow
        // goes to every open side alike rather than toward holes.
        if (!(type instanceof FlowingFluid fluid)) return;
        FluidState here = m_6425_(pos);
        if (!here.getType().isSame(fluid)) return;
        if (!here.m_76170_()) {
            FluidState want = fed(pos, fluid);
            if (want != here) {
                BlockState now = want.m_76178_() ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_() : want.createLegacyBlock();
                if (m_8055_(pos).m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_) m_7731_(pos, now, 3);
                if (want.m_76178_()) return;
                here = want;
            }
        }
        BlockPos below = pos.m_7495_();
        if (canHold(below, fluid)) {
            if (!m_6425_(below).m_76170_()) m_7731_(below, fluid.getFlowing(8, true).createLegacyBlock(), 3);
            return;
        }
        // Flowing water over water sinks into it rather than spreading over it.
        if (!here.m_76170_() && m_6425_(below).getType().isSame(fluid)) return;
        int next = (here.m_76170_() || here.isFalling() ? 8 : here.getAmount()) - 1;
        if (next <= 0) return;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.m_121945_(d);
            if (!canHold(n, fluid)) continue;
            FluidState there = m_6425_(n);
            if (there.m_76170_() || (there.getType().isSame(fluid) && there.getAmount() >= next)) continue;
            m_7731_(n, fluid.getFlowing(next, false).createLegacyBlock(), 3);
        }
    }

    /** What a non-source cell should hold, from what feeds it. */
    private FluidState fed(BlockPos pos, FlowingFluid fluid) {
        int sources = 0, best = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            FluidState n = m_6425_(pos.m_121945_(d));
            if (!n.getType().isSame(fluid)) continue;
            if (n.m_76170_()) sources++;
            best = Math.max(best, n.m_76170_() || n.isFalling() ? 8 : n.getAmount());
        }
        BlockState under = m_8055_(pos.m_7495_());
        if (sources >= 2 && (under.isSolid() || m_6425_(pos.m_7495_()).m_76170_())) return fluid.getSource(false);
        if (m_6425_(pos.m_7494_()).getType().isSame(fluid)) return fluid.getFlowing(8, true);
        return best - 1 <= 0 ? Fluids.EMPTY.defaultFluidState() : fluid.getFlowing(best - 1, false);
    }

    private boolean canHold(BlockPos p, FlowingFluid fluid) {
        if (p.getY() < m_141937_()) return false;
        BlockState s = m_8055_(p);
        FluidState f = s.m_60819_();
        if (f.getType().isSame(fluid)) return !f.m_76170_();
        return f.m_76178_() && s.m_60722_(fluid) && !(s.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock);
    }

    // Searches

    /** The nearest start of a structure in the tag, within radius chunks, or null. */
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        // skipKnown is ignored, and radius counts chunks scanned one by one, whereas the game
        // steps the radius in placement spacings and can skip structures already found.
        ChunkGeneratorStructureState st = chunkSource.getGeneratorState();
        int cx = from.getX() >> 4, cz = from.getZ() >> 4;
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (ChunkGeneratorStructureState.StructureSet set : st.possibleStructureSets()) {
            if (!set.structure().m_203656_(tag)) continue;
            Set<ChunkPos> seen = new HashSet<>();
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) {
                    ChunkPos p = set.placement().getPotentialStructureChunk(seed, cx + dx, cz + dz);
                    if (!seen.add(p)) continue;
                    StructureStart s = chunkSource.getChunk(p.f_45578_, p.f_45579_, ChunkStatus.STRUCTURE_STARTS, true)
                            .getStartForStructure(set.structure().m_203334_());
                    if (s == null) continue;
                    double d = s.position().m_123331_(from);
                    if (d < bestD) { bestD = d; best = s.position(); }
                }
        }
        return best;
    }

    /** The nearest place, by steps out from a point, whose biome passes the test, or null. */
    public Pair<BlockPos, Holder<Biome>> m_215069_(Predicate<Holder<Biome>> test, BlockPos from, int radius,
                                                   int horizontalStep, int verticalStep) {
        var source = chunkSource.m_8481_().m_62218_();
        var sampler = chunkSource.m_214994_().m_224579_();
        // Heights are tried from the build floor upward, whereas the game tries them outward from
        // the starting point's own height.
        for (int r = 0; r <= radius; r += horizontalStep)
            for (int dx = -r; dx <= r; dx += horizontalStep)
                for (int dz = -r; dz <= r; dz += horizontalStep) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    for (int y = m_141937_(); y < m_151558_(); y += verticalStep) {
                        int x = from.getX() + dx, z = from.getZ() + dz;
                        Holder<Biome> b = source.m_203407_(x >> 2, y >> 2, z >> 2, sampler);
                        if (test.test(b)) return Pair.of(new BlockPos(x, y, z), b);
                    }
                }
        return null;
    }
}
