/* Stand-in host: not Minecraft's code. Picks the biome at each quart (4-block) position. */
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public abstract Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler);


}
