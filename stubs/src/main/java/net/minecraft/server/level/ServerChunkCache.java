/* Stand-in host: not Minecraft's code. A server level's chunks, generated on demand step by step:
 * structure starts, biomes, noise, surface, features (with the neighbours the features write
 * into), full (once the neighbours' features are in too). */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ServerChunkCache {
    /**
     * Only six of the game's statuses run, all on the calling thread under this lock; structure
     * references, carvers, light, spawn and heightmaps are skipped.
     */
    private static final List<ChunkStatus> STEPS = List.of(ChunkStatus.STRUCTURE_STARTS, ChunkStatus.BIOMES,
            ChunkStatus.NOISE, ChunkStatus.SURFACE, ChunkStatus.FEATURES, ChunkStatus.f_62326_);

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    private final StructureManager structureManager;
    private final StructureTemplateManager templates = new StructureTemplateManager();
    /**
     * Chunks are never dropped from this map, unlike the game, which unloads chunks that no ticket
     * holds.
     */
    private final Long2ObjectOpenHashMap<ChunkAccess> chunks = new Long2ObjectOpenHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState,
                            ChunkGeneratorStructureState structureState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = structureState;
        this.structureManager = new StructureManager();
    }

    public ChunkGenerator m_8481_() { return generator; }
    public RandomState m_214994_() { return randomState; }
    public ChunkGeneratorStructureState getGeneratorState() { return structureState; }

    /** The chunk if it is full already, without generating anything. */
    public synchronized ChunkAccess getChunkNow(int x, int z) {
        ChunkAccess c = chunks.get(ChunkPos.m_45589_(x, z));
        return c != null && c.getStatus() == ChunkStatus.f_62326_ ? c : null;
    }

    public synchronized ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        long key = ChunkPos.m_45589_(x, z);
        ChunkAccess c = chunks.get(key);
        if (c == null) {
            if (!create) return null;
            c = new ChunkAccess(new ChunkPos(x, z), level);
            chunks.put(key, c);
        }
        if (!c.getStatus().isOrAfter(status)) {
            if (!create) return null;
            generate(c, status);
        }
        return c;
    }

    private void generate(ChunkAccess c, ChunkStatus target) {
        ChunkPos p = c.m_7697_();
        for (ChunkStatus s : STEPS) {
            if (c.getStatus().isOrAfter(s)) continue;
            if (s.getIndex() > target.getIndex()) break;
            if (s == ChunkStatus.STRUCTURE_STARTS) {
                generator.createStructures(level.m_9598_(), structureState, structureManager, c, templates);
            } else if (s == ChunkStatus.BIOMES) {
                generator.createBiomes(randomState, c);
            } else if (s == ChunkStatus.NOISE) {
                generator.fillFromNoise(randomState, structureManager, c);
            } else if (s == ChunkStatus.SURFACE) {
                generator.buildSurface(randomState, c);
            } else if (s == ChunkStatus.FEATURES) {
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) getChunk(p.f_45578_ + dx, p.f_45579_ + dz, ChunkStatus.SURFACE, true);
                generator.applyBiomeDecoration(new WorldGenRegion(level, c), c, structureManager);
            } else {
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) getChunk(p.f_45578_ + dx, p.f_45579_ + dz, ChunkStatus.FEATURES, true);
            }
            c.setStatus(s);
        }
    }

}
