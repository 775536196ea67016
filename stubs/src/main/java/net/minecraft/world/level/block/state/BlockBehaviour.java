/* Stand-in host: not Minecraft's code. What every block state answers about itself, by asking its
 * block. */
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values,
                                 Map<Map<Property<?>, Comparable<?>>, BlockState> table,
                                 BiFunction<Block, Map<Property<?>, Comparable<?>>, BlockState> factory) {
            super(owner, values, table, factory);
        }

        private BlockState self() { return (BlockState) this; }

        public Block m_60734_() { return owner; }
        public FluidState m_60819_() { return owner.getFluidState(self()); }
        public boolean m_60795_() { return owner.properties().air; }
        /** Whether placing another block here simply replaces this one. */
        public boolean m_247087_() { return owner.properties().replaceable; }
        /** Whether flowing fluid washes this block away. */
        public boolean m_60722_(Fluid fluid) { return owner.properties().replaceable || !owner.properties().solid; }
        public boolean m_60815_() { return owner.properties().occludes; }
        /**
         * Minecraft asks a per-block redstone-conductor predicate; here the occludes and solid
         * flags decide, and level and pos are ignored.
         */
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return owner.properties().occludes && owner.properties().solid; }
        /**
         * Minecraft tests the given side's shape; this stub ignores level, pos and side and
         * answers from the solid flag alone.
         */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) { return owner.properties().solid; }
        /** Whether the block is solid ground that things stand on. */
        public boolean isSolid() { return owner.properties().solid; }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.canSurvive(self(), level, pos); }
        public boolean m_204336_(TagKey<Block> tag) { return owner.builtInRegistryHolder().m_203656_(tag); }
        public boolean m_60713_(Block block) { return owner == block; }
        public boolean is(Block block) { return m_60713_(block); }
        public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return owner.properties().mapColor; }
    }
}
