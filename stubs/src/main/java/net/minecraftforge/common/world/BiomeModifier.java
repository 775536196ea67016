/* Stand-in host: not Forge's code. Changes biomes when a world opens, phase by phase. Read from a
 * mod's data by its serializer ("type"). */
package net.minecraftforge.common.world;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.registries.ForgeRegistries;

public interface BiomeModifier {
    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    Codec<? extends BiomeModifier> codec();

    Codec<BiomeModifier> DIRECT_CODEC = Codec.STRING.dispatch("type",
            m -> ForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getKey(m.codec()).toString(),
            id -> ForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getValue(new ResourceLocation(id)));

    enum Phase { BEFORE_EVERYTHING, ADD, REMOVE, MODIFY, AFTER_EVERYTHING }
}
