/* Stand-in host: not Minecraft's code. A fluid type, and its states. */
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public class Fluid {
    protected final Map<Map<Property<?>, Comparable<?>>, FluidState> states = StateHolder.newTable();
    private Holder.Reference<Fluid> holder;

    private FluidState plain;

    public FluidState defaultFluidState() {
        if (plain == null) plain = StateHolder.intern(this, Map.of(), states, (o, v) -> new FluidState(o, v, states));
        return plain;
    }

    public boolean isSame(Fluid other) { return other == this; }

    /**
     * Null until bindHolder runs; in the game each fluid gets its registry holder when
     * constructed.
     */
    public Holder.Reference<Fluid> builtInRegistryHolder() { return holder; }
    public void bindHolder(Holder.Reference<Fluid> h) { this.holder = h; }

    @Override public String toString() { return holder == null ? "Fluid" : "Fluid{" + holder.key().location() + "}"; }
}
