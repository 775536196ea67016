/* Stand-in host: not Minecraft's code. A player. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private boolean spectator;

    public Player(Level level) { super(EntityType.PLAYER, level); }

    /**
     * A settable flag, not Minecraft's game-mode check.
     */
    @Override public boolean m_5833_() { return spectator; }
    public void setSpectator(boolean s) { spectator = s; }
}
