/* Stand-in host: not Forge's code. A biome's settings while the biome modifiers work on them. */
package net.minecraftforge.common.world;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;

public final class ModifiableBiomeInfo {
    private ModifiableBiomeInfo() {}

    public static final class BiomeInfo {
        private BiomeInfo() {}

        public static final class Builder {
            private final BiomeGenerationSettings generation;

            public Builder(Biome biome) { this.generation = biome.getGenerationSettings().copy(); }

            public BiomeGenerationSettings getGenerationSettings() { return generation; }
        }
    }

    /** Runs every modifier over every biome, phase by phase, and keeps the results. */
    public static void applyBiomeModifiers(List<Holder.Reference<Biome>> biomes, List<BiomeModifier> modifiers) {
        for (Holder.Reference<Biome> b : biomes) {
            BiomeInfo.Builder builder = new BiomeInfo.Builder(b.m_203334_());
            for (BiomeModifier.Phase phase : BiomeModifier.Phase.values())
                for (BiomeModifier m : modifiers) m.modify(b, phase, builder);
            b.m_203334_().setGenerationSettings(builder.getGenerationSettings());
        }
    }
}
