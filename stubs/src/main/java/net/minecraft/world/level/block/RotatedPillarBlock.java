/* Stand-in host: not Minecraft's code. A block lying along an axis, such as a log. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> f_55923_ = BlockStateProperties.AXIS;

    public RotatedPillarBlock(Properties p) {
        super(p, f_55923_);
        registerDefaultState(m_49966_().m_61124_(f_55923_, Direction.Axis.Y));
    }
}
