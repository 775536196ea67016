/* Stand-in host: not Minecraft's code. A world generation random source wrapping another, with
 * seeding by position. */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) { this.source = source; }

    /** Seeds from the world seed, a region's coordinates and a salt. */
    public void m_190058_(long seed, int x, int z, int salt) {
        setSeed(seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L);
    }

    @Override public void setSeed(long seed) { source.setSeed(seed); }
    @Override public int m_188503_(int bound) { return source.m_188503_(bound); }
    @Override public int nextInt() { return source.nextInt(); }
    @Override public long nextLong() { return source.nextLong(); }
    @Override public boolean m_188499_() { return source.m_188499_(); }
    @Override public float m_188501_() { return source.m_188501_(); }
    @Override public double m_188500_() { return source.m_188500_(); }
    @Override public double nextGaussian() { return source.nextGaussian(); }
}
