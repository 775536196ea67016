/* Stand-in host: not Minecraft's code. Generates chunks: structure starts, biomes, terrain, surface
 * and the biomes' features. */
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource m_62218_() { return biomeSource; }

    /** Records the structures that start in this chunk. */
    public void createStructures(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structures,
                                 ChunkAccess chunk, StructureTemplateManager templates) {
        ChunkPos cp = chunk.m_7697_();
        for (ChunkGeneratorStructureState.StructureSet set : state.possibleStructureSets()) {
            if (!set.placement().isStartChunk(state.getLevelSeed(), cp.f_45578_, cp.f_45579_)) continue;
            Structure s = set.structure().m_203334_();
            StructureStart start = s.generate(new Structure.GenerationContext(registries, this, biomeSource,
                    state.m_255046_(), templates, state.getLevelSeed(), cp, chunk, s.biomes()::m_203333_));
            if (start != null) chunk.setStartForStructure(s, start);
        }
    }

    /** Picks the biome of every quart of the chunk. */
    @SuppressWarnings("unchecked")
    public void createBiomes(RandomState randomState, ChunkAccess chunk) {
        int qh = chunk.m_141928_() >> 2, qy0 = chunk.m_141937_() >> 2;
        Holder<Biome>[] b = new Holder[16 * qh];
        int qx0 = chunk.m_7697_().f_45578_ << 2, qz0 = chunk.m_7697_().f_45579_ << 2;
        for (int y = 0; y < qh; y++)
            for (int z = 0; z < 4; z++)
                for (int x = 0; x < 4; x++)
                    b[x | z << 2 | y << 4] = biomeSource.m_203407_(qx0 + x, qy0 + y, qz0 + z, randomState.m_224579_());
        chunk.setBiomes(b);
    }

    public abstract void fillFromNoise(RandomState randomState, StructureManager structures, ChunkAccess chunk);

    public abstract void buildSurface(RandomState randomState, ChunkAccess chunk);

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heights, RandomState randomState);

    public abstract int getSeaLevel();

    /** Places the features of the chunk's biomes, step by step, each where its biome is. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        ChunkPos cp = chunk.m_7697_();
        BlockPos origin = new BlockPos(cp.m_45604_(), level.m_141937_(), cp.m_45605_());
        Set<Holder<Biome>> here = new LinkedHashSet<>();
        for (int qy = chunk.m_141937_() >> 2; qy < (chunk.m_151558_() >> 2); qy++)
            for (int q = 0; q < 16; q++) here.add(chunk.getNoiseBiome(q & 3, qy, q >> 2));
        WorldgenRandom r = new WorldgenRandom(new LegacyRandomSource(0L));
        // Each step here places only biome features, numbered from 0 within this chunk. Minecraft
        // also places structure pieces at each step before that step's features, and it numbers
        // features by their index across all biomes' lists for the step, so the index used for
        // seeding differs.
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            Set<Holder<PlacedFeature>> features = new LinkedHashSet<>();
            for (Holder<Biome> b : here) features.addAll(b.m_203334_().getGenerationSettings().getFeatures(step));
            int i = 0;
            for (Holder<PlacedFeature> f : features) {
                r.m_190058_(level.m_7328_(), cp.f_45578_ * 16 + step.ordinal(), cp.f_45579_, i++);
                f.m_203334_().place(level, this, r, origin,
                        p -> level.m_204166_(p).m_203334_().getGenerationSettings().getFeatures(step).contains(f));
            }
        }
    }
}
