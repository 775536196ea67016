/* Stand-in host: not Minecraft's code. Two-block seagrass, always full of water. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class TallSeagrassBlock extends DoublePlantBlock {
    public static final EnumProperty<DoubleBlockHalf> f_154740_ = DoublePlantBlock.f_52858_;

    /**
     * Minecraft's tall seagrass also needs full water at its lower half to survive; this stub
     * keeps only the inherited checks.
     */
    public TallSeagrassBlock(Properties p, Predicate<BlockState> ground) { super(p, ground); }

    @Override public FluidState getFluidState(BlockState state) { return Fluids.f_76193_.getSource(false); }
}
