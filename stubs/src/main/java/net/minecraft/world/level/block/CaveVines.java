/* Stand-in host: not Minecraft's code. Glow berry vines: whether they bear berries. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public interface CaveVines {
    BooleanProperty f_152949_ = BlockStateProperties.BERRIES;
}
