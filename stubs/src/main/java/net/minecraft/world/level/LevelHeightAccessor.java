/* Stand-in host: not Minecraft's code. The height range of a world. */
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();
    int m_141928_();

    default int m_151558_() { return m_141937_() + m_141928_(); }
    default int getHeight() { return m_141928_(); }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override public int m_141937_() { return minY; }
            @Override public int m_141928_() { return height; }
        };
    }
}
