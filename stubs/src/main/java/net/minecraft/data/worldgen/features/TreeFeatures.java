/* Stand-in host: not Minecraft's code. The keys of the tree features. */
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TreeFeatures {
    private TreeFeatures() {}

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String id) {
        return ResourceKey.create(Registries.f_256911_, new ResourceLocation(id));
    }

    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = key("oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SPRUCE = key("spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195139_ = key("azalea_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_236762_ = key("mangrove");
}
