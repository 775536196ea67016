/* Stand-in host: not Minecraft's code. A structure built of pieces round a start, such as a village:
 * here, its start at the surface. */
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.Structure;

public class JigsawStructure extends Structure {
    public JigsawStructure(HolderSet<Biome> biomes) { super(biomes, GenerationStep.Decoration.SURFACE_STRUCTURES); }

    @Override protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) { return atSurface(ctx); }
}
