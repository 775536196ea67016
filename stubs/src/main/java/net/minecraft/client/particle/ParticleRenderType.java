/* Stand-in host: not Minecraft's code. How a particle is drawn. */
package net.minecraft.client.particle;

public record ParticleRenderType(String name, boolean translucent) {
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType("PARTICLE_SHEET_OPAQUE", false);
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT", true);

    @Override public String toString() { return name; }
}
