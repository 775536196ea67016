/* Stand-in host: not Minecraft's code. Fluid tags. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/**
 * Only water here; Minecraft also defines lava.
 */
public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> f_13131_ = TagKey.create(Registries.FLUID, new ResourceLocation("water"));
    public static final TagKey<Fluid> WATER = f_13131_;
}
