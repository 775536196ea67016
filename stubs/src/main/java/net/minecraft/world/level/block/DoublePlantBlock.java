/* Stand-in host: not Minecraft's code. A two-block plant: its lower half stands on the ground, its
 * upper half on its lower half. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Survival matches Minecraft, but this constructor also takes a ground test and extra state
 * properties; Minecraft's takes only block properties.
 */
public class DoublePlantBlock extends BushBlock {
    public static final EnumProperty<DoubleBlockHalf> f_52858_ = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public DoublePlantBlock(Properties p, Predicate<BlockState> ground, Property<?>... more) {
        super(p, ground, withHalf(more));
    }

    private static Property<?>[] withHalf(Property<?>[] more) {
        Property<?>[] all = new Property<?>[more.length + 1];
        all[0] = f_52858_;
        System.arraycopy(more, 0, all, 1, more.length);
        return all;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60713_(this) && below.m_61143_(f_52858_) == DoubleBlockHalf.LOWER;
        }
        return super.canSurvive(state, level, pos);
    }
}
