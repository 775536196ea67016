/* Stand-in host: not Minecraft's code. A boat and its two paddles. */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private final boolean[] paddling = new boolean[2];

    public Boat(EntityType<?> type, Level level) { super(type, level); }

    public boolean m_38313_(int side) { return paddling[side]; }
    public void setPaddleState(boolean left, boolean right) {
        paddling[0] = left;
        paddling[1] = right;
    }

    /** Boats float up to the surface. */
    @Override protected double buoyancy() { return 0.06; }

    /** Paddling pushes the boat ahead, along its heading. */
    @Override
    public void tick() {
        int strokes = (paddling[0] ? 1 : 0) + (paddling[1] ? 1 : 0);
        if (strokes > 0 && m_20069_()) {
            double yaw = Math.toRadians(getYRot());
            var d = getDeltaMovement();
            setDeltaMovement(new net.minecraft.world.phys.Vec3(d.x - Math.sin(yaw) * 0.02 * strokes, d.y, d.z + Math.cos(yaw) * 0.02 * strokes));
        }
        super.tick();
        // Held at the surface: a boat rides with its bottom a little under the water's top, and
        // one rising past it stops there.
        if (m_20069_() && !level.m_6425_(m_20183_().m_7494_()).m_76178_()) return;
        if (m_20069_()) {
            var pos = m_20183_();
            double top = pos.getY() + level.m_6425_(pos).m_76155_(level, pos) - 0.1;
            if (getY() < top || getDeltaMovement().y > 0) {
                setPos(getX(), top, getZ());
                var d = getDeltaMovement();
                setDeltaMovement(new net.minecraft.world.phys.Vec3(d.x, 0, d.z));
            }
        }
    }
}
