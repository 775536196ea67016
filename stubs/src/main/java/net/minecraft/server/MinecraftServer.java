/* Stand-in host: not Minecraft's code. The integrated server: its levels, commands and ticks, with
 * Forge's tick events round each. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Commands commands = new Commands();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Consumer<Component> console;
    private volatile boolean running = true;

    public MinecraftServer(Consumer<Component> console) { this.console = console; }

    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    /** Lets the mods add their commands. */
    public void registerCommands() { MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher())); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Commands m_129892_() { return commands; }

    /** The server console as a command source: every permission, at the world spawn. */
    public CommandSourceStack m_129893_() {
        ServerLevel o = m_129783_();
        var s = o.m_220360_();
        // Centres x and z on the spawn block, whereas Minecraft uses the block's lower corner.
        return new CommandSourceStack(this, o, new Vec3(s.getX() + 0.5, s.getY(), s.getZ() + 0.5), 4, null, console);
    }

    /**
     * Ignores waitForShutdown and only clears the flag; Minecraft's halt also stops the server
     * thread and can wait for it.
     */
    public void m_7570_(boolean waitForShutdown) { running = false; }
    public boolean isRunning() { return running; }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
