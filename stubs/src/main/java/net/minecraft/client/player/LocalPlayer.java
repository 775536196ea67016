/* Stand-in host: not Minecraft's code. The client's own player, following the server's player. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) { super(level); }

    /** Takes the server player's place, keeping this tick's start as the previous position. */
    public void follow(Player p) {
        f_19854_ = getX();
        f_19855_ = getY();
        f_19856_ = getZ();
        f_19797_++;
        setPos(p.getX(), p.getY(), p.getZ());
        setYRot(p.getYRot());
        setDeltaMovement(new Vec3(getX() - f_19854_, getY() - f_19855_, getZ() - f_19856_));
        setFallFlying(p.m_21255_());
        setSpectator(p.m_5833_());
    }
}
