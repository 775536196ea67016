/* Stand-in host: not Minecraft's code. A glow berry vine, hanging from what is above it. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class CaveVinesBlock extends Block implements CaveVines {
    public CaveVinesBlock(Properties p, Property<?>... more) { super(p, more); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState above = level.m_8055_(pos.m_7494_());
        return above.isSolid() || above.m_60734_() instanceof CaveVines;
    }
}
