/* Stand-in host: not Minecraft's code. The top of a kelp stalk, always full of water. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class KelpBlock extends GrowingPlantHeadBlock {
    public KelpBlock(Properties p) { super(p); }

    @Override public FluidState getFluidState(BlockState state) { return Fluids.f_76193_.getSource(false); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(Blocks.f_50576_) || below.isSolid();
    }
}
