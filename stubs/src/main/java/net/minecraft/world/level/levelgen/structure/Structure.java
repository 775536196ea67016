/* Stand-in host: not Minecraft's code. A structure: the biomes it starts in, its generation step,
 * and where in a start chunk it would stand. */
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    private final HolderSet<Biome> biomes;
    private final GenerationStep.Decoration step;

    protected Structure(HolderSet<Biome> biomes, GenerationStep.Decoration step) {
        this.biomes = biomes;
        this.step = step;
    }

    public GenerationStep.Decoration m_226619_() { return step; }
    public GenerationStep.Decoration step() { return m_226619_(); }
    public HolderSet<Biome> biomes() { return biomes; }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                    RandomState f_226624_, StructureTemplateManager structureTemplateManager, long seed,
                                    ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public RandomState randomState() { return f_226624_; }
    }

    public record GenerationStub(BlockPos f_226669_) {
        public BlockPos position() { return f_226669_; }
    }

    /** Where the structure would start in the context's chunk, if anywhere. */
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext ctx);

    /** The start point, kept only where the biome there lets this structure start. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext ctx) {
        return findGenerationPoint(ctx).filter(stub -> {
            BlockPos p = stub.f_226669_();
            return ctx.validBiome().test(ctx.biomeSource().m_203407_(p.getX() >> 2, p.getY() >> 2, p.getZ() >> 2,
                    ctx.f_226624_().m_224579_()));
        });
    }

    /** The start point at the surface in the middle of the chunk. */
    protected static Optional<GenerationStub> atSurface(GenerationContext ctx) {
        int x = ctx.chunkPos().m_45604_() + 8, z = ctx.chunkPos().m_45605_() + 8;
        int y = ctx.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.heightAccessor(), ctx.f_226624_());
        return Optional.of(new GenerationStub(new BlockPos(x, y, z)));
    }

    public StructureStart generate(GenerationContext ctx) {
        return findValidGenerationPoint(ctx).map(stub -> new StructureStart(this, ctx.chunkPos(), stub.f_226669_())).orElse(null);
    }
}
