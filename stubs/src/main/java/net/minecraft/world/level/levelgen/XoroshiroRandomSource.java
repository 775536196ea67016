/* Stand-in host: not Minecraft's code. A random source on the xoroshiro128++ generator, seeded
 * through splitmix64. */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo, hi;

    public XoroshiroRandomSource(long seed) { setSeed(seed); }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public void setSeed(long seed) {
        // Minecraft first XORs the seed with a constant before this mixing, but here the seed goes
        // in directly, so equal seeds give other sequences.
        lo = mix(seed + 0x9E3779B97F4A7C15L);
        hi = mix(seed + 2 * 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0) lo = 0x9E3779B97F4A7C15L;
    }

    @Override
    public long nextLong() {
        long s0 = lo, s1 = hi;
        long r = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return r;
    }

    @Override public int nextInt() { return (int) nextLong(); }
    @Override public int m_188503_(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        return (int) Long.remainderUnsigned(nextLong() >>> 1, bound);
    }
    @Override public boolean m_188499_() { return (nextLong() & 1) != 0; }
    @Override public float m_188501_() { return (nextLong() >>> 40) * 0x1.0p-24f; }
    @Override public double m_188500_() { return (nextLong() >>> 11) * 0x1.0p-53; }
    @Override public double nextGaussian() {
        double u = Math.max(1e-300, m_188500_()), v = m_188500_();
        return Math.sqrt(-2 * Math.log(u)) * Math.cos(2 * Math.PI * v);
    }
}
