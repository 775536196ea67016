/* Stand-in host: not Minecraft's code. The server's command dispatcher, with the few game commands
 * the stand-in has (tp, gamerule, time, weather); runs typed commands and reports errors. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(m_82127_("@s").then(m_82129_("x", IntegerArgumentType.integer()).then(m_82129_("y", IntegerArgumentType.integer())
                        .then(m_82129_("z", IntegerArgumentType.integer()).executes(c -> {
                            var e = c.getSource().getEntity();
                            int x = IntegerArgumentType.getInteger(c, "x"), y = IntegerArgumentType.getInteger(c, "y"), z = IntegerArgumentType.getInteger(c, "z");
                            e.m_7678_(x + 0.5, y, z + 0.5, e.m_146908_(), 0);
                            c.getSource().m_288197_(() -> Component.m_237113_("Teleported to " + x + ", " + y + ", " + z), false);
                            return 1;
                        }))))));
        dispatcher.register(m_82127_("gamerule").requires(s -> s.m_6761_(2))
                .then(m_82129_("rule", StringArgumentType.word()).then(m_82129_("value", StringArgumentType.word()).executes(c -> {
                    var key = GameRules.KEYS.get(StringArgumentType.getString(c, "rule"));
                    if (key == null) {
                        c.getSource().m_81352_(Component.m_237113_("Unknown game rule"));
                        return 0;
                    }
                    // Any word other than true (case ignored) sets false here. Minecraft parses
                    // each rule's own value type and rejects an invalid value.
                    boolean v = Boolean.parseBoolean(StringArgumentType.getString(c, "value"));
                    c.getSource().m_81372_().m_46469_().getRule(key).set(v);
                    c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.getId() + " is now set to: " + v), false);
                    return 1;
                }))));
        dispatcher.register(m_82127_("time").requires(s -> s.m_6761_(2))
                .then(m_82127_("set").then(m_82129_("time", IntegerArgumentType.integer(0)).executes(c -> {
                    int t = IntegerArgumentType.getInteger(c, "time");
                    // Only the source's level changes here. Minecraft's time set changes the day
                    // time of every level.
                    c.getSource().m_81372_().worldData().dayTime = t;
                    c.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + t), false);
                    return 1;
                }))));
        dispatcher.register(m_82127_("weather").requires(s -> s.m_6761_(2))
                .then(m_82129_("kind", StringArgumentType.word()).executes(c -> {
                    String k = StringArgumentType.getString(c, "kind");
                    var d = c.getSource().m_81372_().worldData();
                    // Any word is accepted here, and one other than clear or thunder gives rain.
                    // Minecraft only accepts clear, rain and thunder, and also sets how long the
                    // weather lasts.
                    d.raining = !k.equals("clear");
                    d.thundering = k.equals("thunder");
                    c.getSource().m_288197_(() -> Component.m_237113_("Set the weather to " + k), false);
                    return 1;
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return m_82129_(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (with or without its slash); a syntax error goes back to the source. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command").m_130940_(ChatFormatting.RED));
            e.printStackTrace();
            return 0;
        }
    }
}
