/* Stand-in host: not Minecraft's code. A living entity; it may glide with an elytra. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private boolean fallFlying;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public boolean m_21255_() { return fallFlying; }
    public void setFallFlying(boolean f) { fallFlying = f; }
}
