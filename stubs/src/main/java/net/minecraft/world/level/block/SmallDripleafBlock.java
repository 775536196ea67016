/* Stand-in host: not Minecraft's code. Small dripleaf: a two-block plant with a facing, often in water. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SmallDripleafBlock extends DoublePlantBlock {
    public SmallDripleafBlock(Properties p, Predicate<BlockState> ground) {
        super(p, ground, BlockStateProperties.f_61374_, BlockStateProperties.f_61362_);
    }
}
