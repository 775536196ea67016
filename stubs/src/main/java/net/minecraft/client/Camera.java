/* Stand-in host: not Minecraft's code. The camera, at the player's eyes. */
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private FogType fluid = FogType.NONE;

    /** Puts the camera at an entity's eyes, between its last and current positions. */
    public void setup(Entity e, float partialTick) {
        double x = e.f_19854_ + (e.m_20185_() - e.f_19854_) * partialTick;
        double y = e.f_19855_ + (e.m_20186_() - e.f_19855_) * partialTick + (e.m_20188_() - e.m_20186_());
        double z = e.f_19856_ + (e.m_20189_() - e.f_19856_) * partialTick;
        position = new Vec3(x, y, z);
        fluid = e.level().m_6425_(BlockPos.m_274561_(x, y, z)).m_205070_(FluidTags.f_13131_) ? FogType.WATER : FogType.NONE;
    }

    public Vec3 m_90583_() { return position; }
    public Vec3 getPosition() { return m_90583_(); }
    public FogType m_167685_() { return fluid; }
}
