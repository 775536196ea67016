/* Stand-in host: not Minecraft's code. A particle to show, with its options. */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
