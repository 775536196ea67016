/* Stand-in host: not Minecraft's code. The fluids: none, and water (both in the water tag). */
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

/**
 * Only the empty fluid and water are registered here, and water's tag is added in code;
 * Minecraft's Fluids also has lava, and fluid tags come from data.
 */
public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid f_76193_ = register("water", new FlowingFluid(true));
    public static final FlowingFluid WATER = f_76193_;
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false));

    private static <F extends Fluid> F register(String id, F fluid) {
        Holder.Reference<Fluid> h = BuiltInRegistries.FLUID.register(ResourceKey.create(Registries.FLUID, new ResourceLocation(id)), fluid);
        fluid.bindHolder(h);
        return fluid;
    }

    static {
        f_76193_.pair(FLOWING_WATER);
        FLOWING_WATER.pair(f_76193_);
        f_76193_.builtInRegistryHolder().tags().add(FluidTags.f_13131_);
        FLOWING_WATER.builtInRegistryHolder().tags().add(FluidTags.f_13131_);
    }
}
