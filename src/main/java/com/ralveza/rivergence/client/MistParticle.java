/*
 * Drives both mist and spray particles, with the two providers choosing the mode through the spray
 * flag. The constructor fixes the lifetime, size, gravity and peak alpha for the mode and starts
 * fully transparent. tick fades alpha in and out over the life and damps the velocity, and mist
 * also grows. getLightColor raises dark surroundings to minimum light levels, and the sheet is
 * drawn translucent so the alpha applies.
 */
package com.ralveza.rivergence.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A mist or spray particle. */
public class MistParticle extends TextureSheetParticle {
    /**
     * Highest alpha that tick reaches.
     */
    private final float peak;
    private final boolean spray;

    MistParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                 SpriteSet sprites, boolean spray) {
        super(level, x, y, z, vx, vy, vz);
        this.spray = spray;
        pickSprite(sprites);
        // Overwrites the velocity the base constructor derives, so the particle moves exactly as
        // given.
        xd = vx;
        yd = vy;
        zd = vz;
        // The particle passes through blocks without colliding.
        hasPhysics = false;
        if (spray) {
            // Spray lives 14 to 29 ticks and falls under light gravity.
            lifetime = 14 + random.nextInt(16);
            quadSize = 0.12f + random.nextFloat() * 0.18f;
            gravity = 0.04f;
            peak = 0.55f;
        } else {
            // Mist lives 50 to 89 ticks and does not fall.
            lifetime = 50 + random.nextInt(40);
            quadSize = 0.6f + random.nextFloat() * 0.6f;
            gravity = 0.0f;
            peak = 0.32f + random.nextFloat() * 0.18f;
        }
        // Near-white with a slight blue tint.
        float v = 0.92f + random.nextFloat() * 0.08f;
        setColor(v, v, Math.min(1f, v + 0.03f));
        // Starts invisible; tick fades it in.
        alpha = 0f;
    }

    @Override
    public void tick() {
        super.tick();
        float progress = (float) age / lifetime;
        // Fades in over the first 1/6 (spray) or 1/4 (mist) of its life and out over the last 1/2
        // or 1/3. A mist particle at age 30 of 60 has progress 0.5, where both factors are 1, so
        // alpha equals peak.
        alpha = peak * Math.min(1f, progress * (spray ? 6f : 4f)) * Math.min(1f, (1f - progress) * (spray ? 2f : 3f));
        if (spray) {
            // Spray slows down quickly.
            xd *= 0.92;
            zd *= 0.92;
        } else {
            // Mist slows gently, settles and grows.
            xd *= 0.985;
            zd *= 0.985;
            yd *= 0.9;
            // Grows 0.6% per tick, about 1.7 times over the longest mist life of 89 ticks.
            quadSize *= 1.006f;
        }
    }

    /** Light never drops below sky level 9 and block level 6. */
    @Override
    protected int getLightColor(float a) {
        int light = super.getLightColor(a);
        // Packed light holds the sky level in bits 20 and up and the block level in bits 4 and up,
        // each from 0 to 15.
        int sky = Math.max(light >> 20 & 15, 9);
        int block = Math.max(light >> 4 & 15, 6);
        return sky << 20 | block << 4;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet lets the changing alpha show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Provider for the slow, widening mist. */
    public static class Mist implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Mist(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            // Always builds the mist mode.
            return new MistParticle(level, x, y, z, vx, vy, vz, sprites, false);
        }
    }

    /** Provider for the short-lived spray. */
    public static class Spray implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Spray(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            // Always builds the spray mode.
            return new MistParticle(level, x, y, z, vx, vy, vz, sprites, true);
        }
    }
}
