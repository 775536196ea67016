/* Stand-in host: not Minecraft's code. A fluid that flows: sources, thinner flowing water and
 * falling water. */
package net.minecraft.world.level.material;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class FlowingFluid extends Fluid {
    public static final BooleanProperty f_75947_ = BlockStateProperties.f_61434_;
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 8);

    private final boolean source;
    private FlowingFluid other;

    public FlowingFluid(boolean source) { this.source = source; }

    void pair(FlowingFluid other) { this.other = other; }

    public FlowingFluid getSource() { return source ? this : other; }
    public FlowingFluid getFlowing() { return source ? other : this; }

    /** States by amount and falling, made once. */
    private final FluidState[] cache = new FluidState[18];

    private FluidState state(FlowingFluid f, int amount, boolean falling) {
        int i = amount * 2 + (falling ? 1 : 0);
        if (f.cache[i] == null) f.cache[i] = make(f, amount, falling);
        return f.cache[i];
    }

    private FluidState make(FlowingFluid f, int amount, boolean falling) {
        Map<Property<?>, Comparable<?>> v = new LinkedHashMap<>();
        if (!f.source) v.put(LEVEL, amount);
        v.put(f_75947_, falling);
        return StateHolder.intern(f, v, f.states, (o, vals) -> new FluidState(o, vals, f.states));
    }

    public FluidState getSource(boolean falling) { return state(getSource(), 8, falling); }
    public FluidState getFlowing(int amount, boolean falling) { return state(getFlowing(), amount, falling); }

    @Override public FluidState defaultFluidState() { return source ? getSource(false) : getFlowing(8, false); }
    @Override public boolean isSame(Fluid f) { return f == this || f == other; }

    /** The block that holds this fluid state. */
    public BlockState createLegacyBlock(FluidState s) {
        // Falling flow gives 8 here whatever the amount. The game adds 8 to 8 minus the amount, so
        // falling water gives 8 to 15.
        int level = s.m_76170_() ? 0 : s.isFalling() ? 8 : 8 - s.getAmount();
        // Always f_49990_ here, whatever the fluid; in the game each fluid type gives its own
        // block.
        return Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.LEVEL, level);
    }

    public boolean isSourceFluid() { return source; }
}
