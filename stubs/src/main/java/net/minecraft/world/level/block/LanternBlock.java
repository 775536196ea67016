/* Stand-in host: not Minecraft's code. A lantern, standing or hanging. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BlockStateProperties.HANGING;

    public LanternBlock(Properties p) { super(p, f_153459_, BlockStateProperties.f_61362_); }
}
