/* Stand-in host: not Minecraft's code. The game's random number source. */
package net.minecraft.util;

public interface RandomSource {
    void setSeed(long seed);
    int m_188503_(int bound);
    int nextInt();
    long nextLong();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double nextGaussian();

    default int nextInt(int bound) { return m_188503_(bound); }
    default boolean nextBoolean() { return m_188499_(); }
    default float nextFloat() { return m_188501_(); }
    default double nextDouble() { return m_188500_(); }

    static RandomSource create(long seed) { return new net.minecraft.world.level.levelgen.LegacyRandomSource(seed); }
    /**
     * Seeded from the clock here, not from the game's unique-seed generator.
     */
    static RandomSource create() { return create(System.nanoTime()); }
}
