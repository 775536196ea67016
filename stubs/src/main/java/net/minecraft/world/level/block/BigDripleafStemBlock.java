/* Stand-in host: not Minecraft's code. The stem of a big dripleaf. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BigDripleafStemBlock extends HorizontalDirectionalBlock {
    public BigDripleafStemBlock(Properties p) { super(p, BlockStateProperties.f_61362_); }
}
