/* Stand-in host: not Minecraft's code. A plant that lives under water and is full of it. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class WaterPlantBlock extends BushBlock {
    public WaterPlantBlock(Properties p, Predicate<BlockState> ground) { super(p, ground); }

    @Override public FluidState getFluidState(BlockState state) { return Fluids.f_76193_.getSource(false); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return super.canSurvive(state, level, pos) && level.m_6425_(pos).m_76170_();
    }
}
