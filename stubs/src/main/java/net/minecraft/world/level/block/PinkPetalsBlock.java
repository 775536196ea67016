/* Stand-in host: not Minecraft's code. Pink petals on the ground: how many, and which way. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class PinkPetalsBlock extends BushBlock {
    public static final DirectionProperty f_271347_ = BlockStateProperties.f_61374_;
    public static final IntegerProperty f_271373_ = BlockStateProperties.FLOWER_AMOUNT;

    public PinkPetalsBlock(Properties p, Predicate<BlockState> ground) { super(p, ground, f_271347_, f_271373_); }
}
