/* Stand-in host: not Minecraft's code. A server world view: the level behind it, and adding entities. */
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    void m_47205_(Entity entity);

}
