/* Stand-in host: not Minecraft's code. Who runs a command: where, in which level, with what
 * permission level, and where its answers go. */
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    private final Entity entity;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permission, Entity entity,
                              Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permission = permission;
        this.entity = entity;
        this.output = output;
    }

    public static CommandSourceStack of(ServerPlayer p) {
        return new CommandSourceStack(p.serverLevel().getServer(), p.serverLevel(), p.m_20182_(), p.permissionLevel(), p, p::sendSystemMessage);
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Vec3 getPosition() { return m_81371_(); }
    public Entity getEntity() { return entity; }
    public boolean m_6761_(int level) { return permission >= level; }

    public void m_81352_(Component message) { output.accept(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED)); }
    /**
     * The broadcast flag is ignored and the message always reaches the output. Minecraft may also
     * send it to operators, and it skips silent sources.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { output.accept(message.get()); }
}
