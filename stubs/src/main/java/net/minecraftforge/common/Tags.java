/* Stand-in host: not Forge's code. Forge's common tags. */
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Only eleven biome tags are named here; Forge's Tags has many more biome tags, and tags for
 * blocks, items and fluids too.
 */
public final class Tags {
    private Tags() {}

    public static final class Biomes {
        private Biomes() {}

        private static TagKey<Biome> tag(String name) { return TagKey.create(Registries.BIOME, new ResourceLocation("forge", name)); }

        public static final TagKey<Biome> IS_HOT = tag("is_hot");
        public static final TagKey<Biome> IS_COLD = tag("is_cold");
        public static final TagKey<Biome> IS_WET = tag("is_wet");
        public static final TagKey<Biome> IS_DENSE = tag("is_dense");
        public static final TagKey<Biome> IS_CONIFEROUS = tag("is_coniferous");
        public static final TagKey<Biome> IS_LUSH = tag("is_lush");
        public static final TagKey<Biome> IS_SANDY = tag("is_sandy");
        public static final TagKey<Biome> IS_SNOWY = tag("is_snowy");
        public static final TagKey<Biome> IS_SWAMP = tag("is_swamp");
        public static final TagKey<Biome> IS_DESERT = tag("is_desert");
        public static final TagKey<Biome> IS_PEAK = tag("is_peak");
    }
}
