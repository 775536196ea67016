/* Stand-in host: not Minecraft's code. One to four sea pickles. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SeaPickleBlock extends BushBlock {
    public static final IntegerProperty f_56074_ = BlockStateProperties.PICKLES;

    /**
     * Minecraft's sea pickle tests the top face of the block below, not a predicate passed in.
     */
    public SeaPickleBlock(Properties p, Predicate<BlockState> ground) {
        super(p, ground, f_56074_, BlockStateProperties.f_61362_);
        registerDefaultState(m_49966_().m_61124_(BlockStateProperties.f_61362_, true));
    }
}
