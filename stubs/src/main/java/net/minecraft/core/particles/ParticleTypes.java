/* Stand-in host: not Minecraft's code. The game's own particle types. */
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    private static SimpleParticleType register(String id) {
        SimpleParticleType t = new SimpleParticleType(false);
        BuiltInRegistries.PARTICLE_TYPE.register(ResourceKey.create(Registries.PARTICLE_TYPE, new ResourceLocation(id)), t);
        return t;
    }

    public static final SimpleParticleType f_123769_ = register("splash");
    public static final SimpleParticleType SPLASH = f_123769_;
    public static final SimpleParticleType f_123804_ = register("falling_water");
    public static final SimpleParticleType FALLING_WATER = f_123804_;
    public static final SimpleParticleType f_175821_ = register("snowflake");
    public static final SimpleParticleType SNOWFLAKE = f_175821_;
    public static final SimpleParticleType RAIN = register("rain");
}
