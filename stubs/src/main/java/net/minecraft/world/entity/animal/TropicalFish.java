/* Stand-in host: not Minecraft's code. A fish. */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TropicalFish extends WaterAnimal {
    public TropicalFish(EntityType<?> type, Level level) { super(type, level); }
}
