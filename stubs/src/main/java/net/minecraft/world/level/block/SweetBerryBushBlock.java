/* Stand-in host: not Minecraft's code. A sweet berry bush and its age. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SweetBerryBushBlock extends BushBlock {
    public static final IntegerProperty f_57244_ = BlockStateProperties.AGE_3;

    public SweetBerryBushBlock(Properties p, Predicate<BlockState> ground) { super(p, ground, f_57244_); }
}
