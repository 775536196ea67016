/* Stand-in host: not Minecraft's code. A world that can be read, written and given ticks. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTickAccess;

public interface LevelAccessor extends LevelReader, LevelWriter {
    LevelTickAccess<Block> m_183326_();
    LevelTickAccess<Fluid> m_183324_();
    DifficultyInstance m_6436_(BlockPos pos);
    long m_46467_();

    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        m_183324_().schedule(pos.m_7949_(), fluid, m_46467_() + delay);
    }
}
