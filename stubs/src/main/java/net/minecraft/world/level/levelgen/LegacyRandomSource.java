/* Stand-in host: not Minecraft's code. A random source on Java's linear congruential generator. */
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.util.RandomSource;

public class LegacyRandomSource implements RandomSource {
    /**
     * Minecraft's version throws when two threads advance it at once; java.util.Random simply lets
     * both proceed.
     */
    private final Random random;

    public LegacyRandomSource(long seed) { this.random = new Random(seed); }

    @Override public void setSeed(long seed) { random.setSeed(seed); }
    @Override public int m_188503_(int bound) { return random.nextInt(bound); }
    @Override public int nextInt() { return random.nextInt(); }
    @Override public long nextLong() { return random.nextLong(); }
    @Override public boolean m_188499_() { return random.nextBoolean(); }
    @Override public float m_188501_() { return random.nextFloat(); }
    @Override public double m_188500_() { return random.nextDouble(); }
    @Override public double nextGaussian() { return random.nextGaussian(); }
}
