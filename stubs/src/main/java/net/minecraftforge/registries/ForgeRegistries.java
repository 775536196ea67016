/* Stand-in host: not Forge's code. The registries mods add to. */
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.world.BiomeModifier;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    public static final class Keys {
        private Keys() {}

        public static final ResourceKey<Registry<Codec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(new ResourceLocation("forge", "biome_modifier_serializers"));
    }

    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>(BuiltInRegistries.PARTICLE_TYPE);
    /**
     * Unlike Forge, where this field is a Supplier filled by a DeferredRegister, here it is the
     * registry itself, backed by a fresh MappedRegistry not listed in BuiltInRegistries.
     */
    public static final IForgeRegistry<Codec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            new ForgeRegistry<>(new MappedRegistry<>(Keys.BIOME_MODIFIER_SERIALIZERS));

    /** Every registry, in the order their register events fire. */
    public static List<IForgeRegistry<?>> all() { return List.of(BLOCKS, PARTICLE_TYPES, BIOME_MODIFIER_SERIALIZERS); }

    @SuppressWarnings("unchecked")
    public static <V> IForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        for (IForgeRegistry<?> r : all()) if ((Object) r.getRegistryKey() == key) return (IForgeRegistry<V>) r;
        throw new IllegalArgumentException("No registry " + key);
    }
}
