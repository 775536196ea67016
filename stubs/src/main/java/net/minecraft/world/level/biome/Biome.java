/* Stand-in host: not Minecraft's code. A biome: its climate and the features placed in it. */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;

public class Biome {
    public static final Codec<HolderSet<Biome>> f_47432_ = RegistryCodecs.homogeneousList(Registries.BIOME);
    public static final Codec<HolderSet<Biome>> LIST_CODEC = f_47432_;

    private final boolean precipitation;
    private final float temperature;
    private BiomeGenerationSettings generation;

    public Biome(boolean precipitation, float temperature, BiomeGenerationSettings generation) {
        this.precipitation = precipitation;
        this.temperature = temperature;
        this.generation = generation;
    }

    public float m_47554_() { return temperature; }
    public boolean m_264473_() { return precipitation; }

    /** Cold enough that rain falls as snow here: colder with height above sea level. */
    public boolean m_198904_(BlockPos pos) {
        float t = temperature - Math.max(0, pos.getY() - 80) * 0.00166667F;
        return t < 0.15F;
    }


    public BiomeGenerationSettings getGenerationSettings() { return generation; }
    public void setGenerationSettings(BiomeGenerationSettings g) { this.generation = g; }
}
