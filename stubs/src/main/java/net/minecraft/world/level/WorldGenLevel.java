/* Stand-in host: not Minecraft's code. A world as world generation sees it. */
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();

}
