/* Stand-in host: not Minecraft's code. A fluid's block: level 0 is a source, 1 to 7 flowing water
 * getting thinner, 8 and up falling water. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties p) {
        super(p, LEVEL);
        this.fluid = fluid;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        int level = state.m_61143_(LEVEL);
        if (level == 0) return fluid.getSource(false);
        return level >= 8 ? fluid.getFlowing(8, true) : fluid.getFlowing(8 - level, false);
    }
}
