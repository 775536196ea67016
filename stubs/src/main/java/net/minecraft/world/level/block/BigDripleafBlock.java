/* Stand-in host: not Minecraft's code. The leaf on top of a big dripleaf's stem. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Checks ground against the dirt tag and named blocks; Minecraft uses a dedicated
 * dripleaf-placeable tag.
 */
public class BigDripleafBlock extends HorizontalDirectionalBlock {
    public BigDripleafBlock(Properties p) { super(p, BlockStateProperties.f_61362_); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(Blocks.f_152546_) || below.m_60713_(this) || below.m_204336_(BlockTags.f_144274_)
                || below.m_60713_(Blocks.f_50129_);
    }
}
