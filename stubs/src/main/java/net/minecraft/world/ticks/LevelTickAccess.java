/* Stand-in host: not Minecraft's code. Where scheduled block and fluid ticks are put. */
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    void schedule(BlockPos pos, T type, long triggerTick);

    boolean hasScheduledTick(BlockPos pos, T type);
}
