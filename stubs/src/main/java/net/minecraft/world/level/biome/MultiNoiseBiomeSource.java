/* Stand-in host: not Minecraft's code. The stand-in's biome rules, read off the climate: oceans on
 * low continents, beaches on low coasts, rivers along the river valleys, then land biomes by
 * temperature and humidity. */
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final Registry<Biome> biomes;

    public MultiNoiseBiomeSource(Registry<Biome> biomes) { this.biomes = biomes; }

    private Holder<Biome> get(ResourceKey<Biome> key) { return biomes.m_203636_(key).orElseThrow(); }

    @Override
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
        Climate.TargetPoint p = sampler.sample(qx, qy, qz);
        double c = p.continentalness();
        if (c < -0.25) return get(c < -0.55 ? Biomes.DEEP_OCEAN : Biomes.OCEAN);
        // depth is (ground - y) / 128 at this quart: ground height near y 64 reads as the coast.
        double ground = (qy << 2) + p.depth() * 128;
        if (c < 0.0 && ground < 67) return get(Biomes.BEACH);
        if (Math.abs(p.weirdness()) < 0.03) return get(Biomes.RIVER);
        double t = p.temperature(), h = p.humidity();
        if (t < -0.45) return get(Biomes.SNOWY_TAIGA);
        if (t > 0.45) return get(h < 0.0 ? Biomes.DESERT : Biomes.SAVANNA);
        if (h > 0.35 && p.erosion() > 0.2) return get(Biomes.SWAMP);
        if (h > 0.0) return get(Biomes.FOREST);
        return get(Biomes.PLAINS);
    }

}
