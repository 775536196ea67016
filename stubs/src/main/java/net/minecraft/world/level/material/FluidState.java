/* Stand-in host: not Minecraft's code. A state of a fluid: source or flowing, how much, falling. */
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, FluidState> table) {
        super(owner, values, table, (o, v) -> new FluidState(o, v, table));
    }

    public Fluid getType() { return owner; }
    public boolean m_76178_() { return owner == Fluids.EMPTY; }
    public boolean m_76170_() { return owner instanceof FlowingFluid f && f.isSourceFluid(); }
    public boolean isFalling() { return m_61138_(FlowingFluid.f_75947_) && m_61143_(FlowingFluid.f_75947_); }
    public int getAmount() {
        if (m_76178_()) return 0;
        return m_61138_(FlowingFluid.LEVEL) ? m_61143_(FlowingFluid.LEVEL) : 8;
    }
    public float getOwnHeight() { return getAmount() / 9.0F; }

    /** The fluid's surface height in the block: full when the same fluid lies above. */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return 0;
        return owner.isSame(level.m_6425_(pos.m_7494_()).getType()) ? 1.0F : getOwnHeight();
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        // A fluid with no bound holder matches no tag in this stub; in the game every fluid has a
        // holder.
        return owner.builtInRegistryHolder() != null && owner.builtInRegistryHolder().m_203656_(tag);
    }
    public boolean is(TagKey<Fluid> tag) { return m_205070_(tag); }

    public BlockState createLegacyBlock() {
        return owner instanceof FlowingFluid f ? f.createLegacyBlock(this) : Blocks.f_50016_.m_49966_();
    }
}
