/* Stand-in host: not Minecraft's code. A block: its properties, its states, and the rules it keeps
 * (which fluid it holds, where it can stand). */
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public class Block {
    /** How a block behaves, in the few flags the host uses. */
    public static final class Properties {
        public boolean air;
        /** A full cube things stand on and fluids don't pass. */
        public boolean solid = true;
        /** Hides the faces of its neighbours. */
        public boolean occludes = true;
        /** Another block placed here replaces it. */
        public boolean replaceable;
        public MapColor mapColor = MapColor.STONE;

        public static Properties of() { return new Properties(); }
        public Properties air() { air = true; solid = false; occludes = false; replaceable = true; mapColor = MapColor.NONE; return this; }
        public Properties noCollision() { solid = false; occludes = false; return this; }
        public Properties noOcclusion() { occludes = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties mapColor(MapColor c) { mapColor = c; return this; }
    }

    private final Properties properties;
    private final List<Property<?>> stateProperties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = StateHolder.newTable();
    private BlockState defaultState;
    private Holder.Reference<Block> holder;
    private String id = "unregistered";

    public Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        this.stateProperties = List.of(stateProperties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : this.stateProperties) values.put(p, defaultValue(p));
        this.defaultState = StateHolder.intern(this, values, states, (o, v) -> new BlockState(o, v, states));
    }

    /** Defaults: the first value, except false for flags and the lowest number. */
    private static Comparable<?> defaultValue(Property<?> p) {
        if (p == BlockStateProperties.DISTANCE) return 7;
        Comparable<?> first = p.getPossibleValues().get(0);
        if (first instanceof Boolean) return false;
        if (p.getName().equals("half")) return p.getPossibleValues().get(1);
        return first;
    }

    public final Properties properties() { return properties; }

    public BlockState m_49966_() { return defaultState; }
    protected void registerDefaultState(BlockState s) { defaultState = s; }

    public MutableComponent m_49954_() { return Component.m_237115_("block." + id.replace(':', '.')); }

    public Holder.Reference<Block> builtInRegistryHolder() { return holder; }
    public void bindHolder(Holder.Reference<Block> h) {
        this.holder = h;
        this.id = h.key().location().toString();
    }

    /** The fluid in this block: waterlogged blocks hold a water source. */
    public FluidState getFluidState(BlockState state) {
        if (state.m_61138_(BlockStateProperties.WATERLOGGED) && state.m_61143_(BlockStateProperties.WATERLOGGED))
            return Fluids.f_76193_.getSource(false);
        return Fluids.EMPTY.defaultFluidState();
    }

    /** Whether the block can stand here; plants override it. */
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
