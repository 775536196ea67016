/* Stand-in host: not Minecraft's code. A cocoa pod hanging on a jungle log. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CocoaBlock extends HorizontalDirectionalBlock {
    public static final IntegerProperty f_51736_ = BlockStateProperties.AGE_2;

    public CocoaBlock(Properties p) { super(p, f_51736_); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Minecraft accepts any block in the jungle logs tag here; this stub matches one single
        // block.
        return level.m_8055_(pos.m_121945_(state.m_61143_(f_54117_))).m_60713_(Blocks.f_50002_);
    }
}
