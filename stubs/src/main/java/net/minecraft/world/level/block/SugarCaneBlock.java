/* Stand-in host: not Minecraft's code. Sugar cane: on cane, or on dirt or sand beside water. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class SugarCaneBlock extends Block {
    public SugarCaneBlock(Properties p) { super(p); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos under = pos.m_7495_();
        BlockState below = level.m_8055_(under);
        if (below.m_60713_(this)) return true;
        if (!below.m_204336_(BlockTags.f_144274_) && !below.m_204336_(BlockTags.f_13029_)) return false;
        // Minecraft also lets frosted ice beside the ground count; this stub checks only for
        // water.
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (level.m_6425_(under.m_121945_(d)).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }
}
