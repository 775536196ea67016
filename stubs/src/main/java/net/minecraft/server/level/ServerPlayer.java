/* Stand-in host: not Minecraft's code. A player on the server, with a permission level and a chat. */
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private int permissionLevel;
    private final Consumer<Component> chat;

    public ServerPlayer(ServerLevel level, int permissionLevel, Consumer<Component> chat) {
        super(level);
        this.permissionLevel = permissionLevel;
        this.chat = chat;
    }

    public int permissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public void sendSystemMessage(Component message) { chat.accept(message); }
    public ServerLevel serverLevel() { return (ServerLevel) level; }
}
