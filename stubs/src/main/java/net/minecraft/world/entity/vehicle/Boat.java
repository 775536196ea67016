/* Stand-in host: not Minecraft's code. A boat and its two paddles. */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private final boolean[] paddling = new boolean[2];

    public Boat(EntityType<?> type, Level level) { super(type, level); }

    public boolean m_38313_(int side) { return paddling[side]; }
    public boolean getPaddleState(int side) { return m_38313_(side); }
    public void setPaddleState(boolean left, boolean right) {
        paddling[0] = left;
        paddling[1] = right;
    }
}
