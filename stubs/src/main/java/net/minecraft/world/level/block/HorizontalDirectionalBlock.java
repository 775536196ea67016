/* Stand-in host: not Minecraft's code. A block that faces one of the four horizontal directions. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_;

    /**
     * Minecraft's class is abstract and leaves subclasses to add the facing; this stub's
     * constructor adds it itself.
     */
    public HorizontalDirectionalBlock(Properties p, Property<?>... more) { super(p, withFacing(more)); }

    static Property<?>[] withFacing(Property<?>[] more) {
        Property<?>[] all = new Property<?>[more.length + 1];
        all[0] = f_54117_;
        System.arraycopy(more, 0, all, 1, more.length);
        return all;
    }
}
