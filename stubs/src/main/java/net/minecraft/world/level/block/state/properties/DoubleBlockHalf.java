/* Stand-in host: not Minecraft's code. Which half of a two-block plant a block is. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER, LOWER;

    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
}
