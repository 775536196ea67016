/* Stand-in host: not Minecraft's code. A plant that stands on ground it likes. */
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BushBlock extends Block {
    private final Predicate<BlockState> ground;

    /**
     * The ground test is a predicate passed in, unlike Minecraft, whose BushBlock checks the block
     * below against fixed dirt and farmland blocks.
     */
    public BushBlock(Properties p, Predicate<BlockState> ground, Property<?>... props) {
        super(p, props);
        this.ground = ground;
    }

    protected boolean mayPlaceOn(BlockState below, LevelReader level, BlockPos pos) { return ground.test(below); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.m_8055_(pos.m_7495_()), level, pos.m_7495_());
    }
}
