/* Stand-in host: not Minecraft's code. The keys of the stand-in's biomes. */
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only ten biome keys here, where Minecraft's Biomes holds many more.
 */
public final class Biomes {
    private Biomes() {}

    private static ResourceKey<Biome> key(String id) { return ResourceKey.create(Registries.BIOME, new ResourceLocation(id)); }

    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean");
    public static final ResourceKey<Biome> BEACH = key("beach");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> SNOWY_TAIGA = key("snowy_taiga");
    public static final ResourceKey<Biome> SAVANNA = key("savanna");
}
