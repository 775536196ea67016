/* Stand-in host: not Minecraft's code. A feature with its settings. */
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record ConfiguredFeature<FC, F extends Feature<FC>>(F feature, FC config) {
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource r, BlockPos pos) {
        // Unlike Minecraft's, this skips the ensureCanWrite check on pos.
        return feature.place(config, level, generator, r, pos);
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource r, BlockPos pos) {
        return m_224953_(level, generator, r, pos);
    }
}
