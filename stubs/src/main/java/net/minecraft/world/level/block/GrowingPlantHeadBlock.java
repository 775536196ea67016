/* Stand-in host: not Minecraft's code. The growing tip of a plant such as kelp. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class GrowingPlantHeadBlock extends Block {
    public static final IntegerProperty f_53924_ = BlockStateProperties.AGE_25;

    public GrowingPlantHeadBlock(Properties p) { super(p, f_53924_); }
}
