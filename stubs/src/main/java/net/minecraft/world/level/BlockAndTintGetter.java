/* Stand-in host: not Minecraft's code. Block reads with light: whether a place sees the sky. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** Whether nothing that stops motion stands above the position. */
    boolean m_45527_(BlockPos pos);

}
