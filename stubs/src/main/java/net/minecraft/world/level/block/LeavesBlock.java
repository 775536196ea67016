/* Stand-in host: not Minecraft's code. Leaves: persistent when placed, and waterloggable. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty f_54419_ = BlockStateProperties.PERSISTENT;
    public static final BooleanProperty f_221367_ = BlockStateProperties.f_61362_;

    public LeavesBlock(Properties p) { super(p, BlockStateProperties.DISTANCE, f_54419_, f_221367_); }
}
