/* Stand-in host: not Minecraft's code. Fills chunks from a random state's final density: solid
 * where it is above 0, water below sea level, air above; then lays the surface by biome. */
package net.minecraft.world.level.levelgen;

import java.util.OptionalInt;
import java.util.function.Predicate;

import org.apache.commons.lang3.mutable.MutableObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.common.Tags;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final NoiseGeneratorSettings settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, NoiseGeneratorSettings settings) {
        super(biomeSource);
        this.settings = settings;
    }


    @Override public int getSeaLevel() { return settings.f_64444_(); }

    /** The densities of one column, bottom up. */
    private static final class Column implements DensityFunction.ContextProvider {
        final int x, z, minY;

        Column(int x, int z, int minY) {
            this.x = x;
            this.z = z;
            this.minY = minY;
        }

        @Override public DensityFunction.FunctionContext forIndex(int i) { return new DensityFunction.SinglePointContext(x, minY + i, z); }

        @Override
        public void m_207207_(double[] out, DensityFunction f) {
            for (int i = 0; i < out.length; i++) out[i] = f.m_207386_(forIndex(i));
        }
    }

    /**
     * Each block here depends only on its own density and height. Minecraft instead lets aquifers
     * choose fluid or air in open space, including lava deep down, so here every open block below
     * sea level gets the default fluid.
     */
    private BlockState block(double density, int y) {
        if (density > 0) return settings.defaultBlock();
        return y < settings.f_64444_() ? settings.defaultFluid() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public void fillFromNoise(RandomState randomState, StructureManager structures, ChunkAccess chunk) {
        doFill(randomState, chunk);
    }

    private ChunkAccess doFill(RandomState randomState, ChunkAccess chunk) {
        DensityFunction density = randomState.m_224578_().f_209391_();
        int minY = chunk.m_141937_();
        double[] out = new double[chunk.m_141928_()];
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (int s = 0; s < chunk.m_141928_() >> 4; s++) {
            int y = minY + (s << 4);
            chunk.fillSection(s, y + 15 < settings.f_64444_() ? settings.defaultFluid() : Blocks.f_50016_.m_49966_());
        }
        for (int dx = 0; dx < 16; dx++)
            for (int dz = 0; dz < 16; dz++) {
                density.m_207362_(out, new Column(x0 + dx, z0 + dz, minY));
                for (int i = 0; i < out.length; i++) chunk.setRaw(x0 + dx, minY + i, z0 + dz, block(out[i], minY + i));
            }
        chunk.primeHeightmaps();
        return chunk;
    }

    /** Walks a column down from the top; stops where the predicate first holds, one above it. */
    private OptionalInt iterateNoiseColumn(LevelHeightAccessor heights, RandomState randomState, int x, int z,
                                           MutableObject<NoiseColumn> column, Predicate<BlockState> stop) {
        DensityFunction density = randomState.m_224578_().f_209391_();
        int minY = heights.m_141937_(), n = heights.m_141928_();
        BlockState[] states = column == null ? null : new BlockState[n];
        OptionalInt found = OptionalInt.empty();
        for (int y = minY + n - 1; y >= minY; y--) {
            BlockState s = block(density.m_207386_(new DensityFunction.SinglePointContext(x, y, z)), y);
            if (states != null) states[y - minY] = s;
            if (stop != null && stop.test(s)) {
                found = OptionalInt.of(y + 1);
                if (states == null) break;
                stop = null;
            }
        }
        if (column != null) column.setValue(new NoiseColumn(minY, states));
        return found;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState randomState) {
        return iterateNoiseColumn(heights, randomState, x, z, null, type.isOpaque()).orElse(heights.m_141937_());
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heights, RandomState randomState) {
        MutableObject<NoiseColumn> c = new MutableObject<>();
        iterateNoiseColumn(heights, randomState, x, z, c, s -> false);
        return c.getValue();
    }

    /** Grass over dirt on land, sand on beaches, in deserts and under water, sandstone under sand. */
    @Override
    public void buildSurface(RandomState randomState, ChunkAccess chunk) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        int sea = settings.f_64444_();
        for (int dx = 0; dx < 16; dx++)
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                int top = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                if (top <= chunk.m_141937_() || !chunk.getBlockState(x, top, z).m_60713_(Blocks.f_50069_)) continue;
                Holder<Biome> b = chunk.getNoiseBiome(x >> 2, top >> 2, z >> 2);
                boolean sandy = b.m_203656_(BiomeTags.f_207604_) || b.m_203656_(Tags.Biomes.IS_DESERT) || b.m_203656_(BiomeTags.f_207603_);
                boolean wet = top < sea - 1;
                for (int d = 0; d < 4; d++) {
                    BlockState s;
                    if (sandy) s = d < 3 ? Blocks.f_49992_.m_49966_() : Blocks.f_50062_.m_49966_();
                    else if (wet) s = (b.m_203656_(BiomeTags.f_207605_) ? Blocks.f_50129_ : Blocks.f_50493_).m_49966_();
                    else s = (d == 0 ? (b.m_203656_(Tags.Biomes.IS_SNOWY) ? Blocks.f_50127_ : Blocks.f_50440_) : Blocks.f_50493_).m_49966_();
                    if (!chunk.getBlockState(x, top - d, z).m_60713_(Blocks.f_50069_)) break;
                    chunk.setBlockState(p.m_122178_(x, top - d, z), s);
                }
            }
    }
}
