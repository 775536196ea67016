/* Stand-in host: not Minecraft's code. The light at a block: full sky light where the sky is open,
 * less the deeper under cover; block light from lanterns and sea lanterns beside it. */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelRenderer {
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        int sky = 15;
        if (level instanceof LevelReader r) {
            int top = r.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
            sky = Math.max(0, 15 - Math.max(0, top - pos.getY()) * 2);
        }
        int block = 0;
        for (Direction d : Direction.values()) {
            var b = level.m_8055_(pos.m_121945_(d)).m_60734_();
            if (b == Blocks.f_50681_ || b == Blocks.f_50386_) block = 14;
        }
        return LightTexture.pack(block, sky);
    }
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) { return m_109541_(level, pos); }
}
