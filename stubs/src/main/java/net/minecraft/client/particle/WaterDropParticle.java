/* Stand-in host: not Minecraft's code. The game's own small water and snow particles: a drop that
 * falls and dies on the ground. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class WaterDropParticle extends TextureSheetParticle {
    WaterDropParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, float gravity) {
        super(level, x, y, z, xd, yd, zd);
        this.gravity = gravity;
        this.lifetime = (int) (8.0 / (random.m_188500_() * 0.8 + 0.2));
    }

    @Override
    public void tick() {
        super.tick();
        // Always removed on touching ground; Minecraft's drop does so only half the time, and also
        // dies in fluid.
        if (onGround) remove();
    }

    @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_OPAQUE; }

    public record Provider(float gravity) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new WaterDropParticle(level, x, y, z, xd, yd, zd, gravity);
        }
    }
}
