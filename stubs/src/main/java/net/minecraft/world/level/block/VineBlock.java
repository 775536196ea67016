/* Stand-in host: not Minecraft's code. Vines, on any of their faces. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    public VineBlock(Properties p) {
        super(p, BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    public static BooleanProperty m_57883_(Direction face) {
        return switch (face) {
            // DOWN gives the UP property here, unlike Minecraft, where the lookup has no DOWN
            // entry and gives null.
            case UP, DOWN -> BlockStateProperties.UP;
            case NORTH -> BlockStateProperties.NORTH;
            case SOUTH -> BlockStateProperties.SOUTH;
            case EAST -> BlockStateProperties.EAST;
            case WEST -> BlockStateProperties.WEST;
        };
    }
}
