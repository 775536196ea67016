/* Stand-in host: not Minecraft's code. A kind of particle. */
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {}


    @Override
    public String toString() {
        var id = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id == null ? "particle" : id.toString();
    }
}
