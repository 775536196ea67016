/* Stand-in host: not Minecraft's code. A mob: finalized when it spawns, with its spawn reason and
 * a variant picked at random. */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private MobSpawnType spawnType;
    private int variant;

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData group, CompoundTag tag) {
        this.spawnType = reason;
        this.variant = level.m_6018_().f_46441_.m_188503_(variantCount());
        return group;
    }

    protected int variantCount() { return 1; }
    public MobSpawnType spawnType() { return spawnType; }
    public int variant() { return variant; }
}
