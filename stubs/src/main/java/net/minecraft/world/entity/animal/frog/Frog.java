/* Stand-in host: not Minecraft's code. A frog. */
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Frog extends Mob {
    public Frog(EntityType<?> type, Level level) { super(type, level); }
}
