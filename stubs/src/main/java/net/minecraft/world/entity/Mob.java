/* Stand-in host: not Minecraft's code. A mob; finalizing its spawn keeps the group's data. */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData group, CompoundTag tag) {
        return group;
    }
}
