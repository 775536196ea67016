/* Stand-in host: not Minecraft's code. What structure placement needs of a world: its random
 * state, seed and the structures with their placements. */
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public final class ChunkGeneratorStructureState {
    public record StructureSet(Holder<Structure> structure, RandomSpreadStructurePlacement placement) {}

    private final RandomState randomState;
    private final long seed;
    private final List<StructureSet> sets;

    public ChunkGeneratorStructureState(RandomState randomState, long seed, List<StructureSet> sets) {
        this.randomState = randomState;
        this.seed = seed;
        this.sets = sets;
    }

    public RandomState m_255046_() { return randomState; }
    public RandomState randomState() { return m_255046_(); }
    public long getLevelSeed() { return seed; }
    public List<StructureSet> possibleStructureSets() { return sets; }
}
