/* Stand-in host: not Minecraft's code. The game's start: loads the mods as Forge does, opens a world
 * from a seed with one player in it, then reads typed lines: "/..." commands as the player, and host
 * actions that stand for what a player does. Chat and log lines go to standard output. */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.fml.ModLoader;

public class Main {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Chunks round the player kept generated, in each direction. */
    private final int view;
    private final PrintStream out;
    private final List<String> chat = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Minecraft minecraft;

    private Main(Path gameDir, long seed, int view, PrintStream out) throws Exception {
        this.view = view;
        this.out = out;
        LOGGER.info("Loading mods from {}", gameDir.toAbsolutePath());
        var mods = ModLoader.loadMods(gameDir);
        // The client gets a fixed 640 by 360 size here, and the --view count becomes its render
        // distance. The game's Main reads --width and --height instead, with defaults of 854 by
        // 480.
        minecraft = new Minecraft(640, 360, view);
        for (var mod : mods) mod.getEventBus().post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        LOGGER.info("Opening a world with seed {}", seed);
        VanillaRegistries.Worldgen wg = VanillaRegistries.create();
        ModifiableBiomeInfo.applyBiomeModifiers(List.copyOf(wg.access().m_175515_(Registries.BIOME).holders()),
                ModifiableBiomeInfo.loadBiomeModifiers(mods, wg.access()));
        NoiseGeneratorSettings settings = NoiseGeneratorSettings.overworld();
        RandomState rs = RandomState.create(settings, k -> java.util.Optional.empty(), seed);
        var biomes = new MultiNoiseBiomeSource(wg.access().m_175515_(Registries.BIOME));
        var generator = new NoiseBasedChunkGenerator(biomes, settings);
        server = new MinecraftServer(c -> print("[Server] ", c));
        level = new ServerLevel(server, Level.f_46428_, wg.access(), seed, generator, rs,
                new net.minecraft.world.level.chunk.ChunkGeneratorStructureState(rs, seed, wg.structureSets()));
        server.addLevel(level);
        server.registerCommands();
        BlockPos spawn = findSpawn(generator, rs);
        level.worldData().spawn = spawn;
        player = new ServerPlayer(level, 4, c -> print("[CHAT] ", c));
        player.m_7678_(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        level.m_47205_(player);
        loadAround();
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer localPlayer = new LocalPlayer(clientLevel);
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 0, 0);
        minecraft.setLevel(clientLevel, localPlayer);
        LOGGER.info("Player joined at {}, {}, {}", spawn.getX(), spawn.getY(), spawn.getZ());
    }

    /** The first land (not ocean, beach or river) out from 0, 0. */
    private BlockPos findSpawn(NoiseBasedChunkGenerator gen, RandomState rs) {
        // This scans square rings in 32-block steps out to 4096 for a biome outside the three
        // tags, falling back to 0, 80, 0. The game takes its spawn from the climate sampler's
        // findSpawnPosition instead.
        for (int r = 0; r < 4096; r += 32)
            for (int dx = -r; dx <= r; dx += 32)
                for (int dz = -r; dz <= r; dz += 32) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    var b = gen.m_62218_().m_203407_(dx >> 2, 16, dz >> 2, rs.m_224579_());
                    if (b.m_203656_(BiomeTags.f_207603_) || b.m_203656_(BiomeTags.f_207604_) || b.m_203656_(BiomeTags.f_207605_)) continue;
                    // Read from the generated chunk, as the game does: its structure step comes first.
                    return new BlockPos(dx, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, dx, dz), dz);
                }
        return new BlockPos(0, 80, 0);
    }

    /** Generates the chunks round the player, as the server does when a player moves. */
    private void loadAround() {
        // Each call fully generates every chunk in the (2 × view + 1) square at once, so view 2
        // gives 25 chunks. The game's server adds chunk tickets and generates chunks
        // asynchronously instead.
        int cx = player.m_20183_().getX() >> 4, cz = player.m_20183_().getZ() >> 4;
        for (int dx = -view; dx <= view; dx++)
            for (int dz = -view; dz <= view; dz++) level.m_7726_().getChunk(cx + dx, cz + dz, ChunkStatus.f_62326_, true);
    }

    private void print(String prefix, Component c) {
        String line = prefix + render(c);
        synchronized (chat) { chat.add(line); }
        out.println(line);
    }

    /** The text of a chat message, with each piece's click and hover events in braces after it. */
    public static String render(Component c) {
        StringBuilder b = new StringBuilder(c.contents());
        ClickEvent click = c.getStyle().getClickEvent();
        HoverEvent hover = c.getStyle().getHoverEvent();
        if (click != null || hover != null) {
            b.append('{');
            if (click != null) b.append("click ").append(click.getAction().getName()).append(" \"").append(click.getValue()).append('"');
            if (click != null && hover != null) b.append(", ");
            if (hover != null) b.append("hover ").append(hover.getAction().getName()).append(" \"")
                    .append(((Component) hover.getValue()).getString()).append('"');
            b.append('}');
        }
        for (Component s : c.getSiblings()) b.append(render(s));
        return b.toString();
    }

    public MinecraftServer server() { return server; }
    public ServerLevel level() { return level; }
    public ServerPlayer player() { return player; }
    public List<String> chat() { synchronized (chat) { return List.copyOf(chat); } }

    /** Runs ticks of the server, keeping the player's surroundings generated. */
    public void tick(int n) {
        for (int i = 0; i < n && server.isRunning(); i++) {
            server.tickServer();
            loadAround();
            minecraft.tick(player);
        }
    }

    /** Handles one typed line; false once the game should end. */
    public boolean handle(String typed) {
        // Reading typed lines has no counterpart in the game's Main, which opens a window and runs
        // the client loop. Here a line is run as the player's command when it starts with "/", and
        // is treated as a host action otherwise.
        String line = typed.strip();
        if (line.isEmpty() || line.startsWith("#")) return server.isRunning();
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.m_129892_().m_230957_(CommandSourceStack.of(player), line);
            } else switch (w[0]) {
                case "tick", "wait" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "move" -> {
                    player.m_7678_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), player.m_146908_(), 0);
                    loadAround();
                    out.println("[Host] Player at " + w[1] + ", " + w[2] + ", " + w[3]);
                }
                case "suggest" -> {
                    String partial = typed.stripLeading().substring(8);
                    var d = server.m_129892_().getDispatcher();
                    var list = d.getCompletionSuggestions(d.parse(partial.startsWith("/") ? partial.substring(1) : partial,
                            CommandSourceStack.of(player))).join().getList();
                    out.println("[Host] Suggestions: " + String.join(", ", list.stream().map(x -> x.getText()).toList()));
                }
                case "drop" -> {
                    var type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(new net.minecraft.resources.ResourceLocation(w[1]));
                    var e = type == null ? null : type.m_20615_(level);
                    if (e == null) {
                        out.println("[Host] No entity type " + w[1]);
                        return server.isRunning();
                    }
                    e.m_7678_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), w.length > 7 ? Float.parseFloat(w[7]) : 0, 0);
                    if (w.length > 6) e.setDeltaMovement(new net.minecraft.world.phys.Vec3(Double.parseDouble(w[5]), 0, Double.parseDouble(w[6])));
                    level.m_47205_(e);
                    out.println("[Host] Dropped " + w[1] + " " + e.m_19879_() + " at " + w[2] + ", " + w[3] + ", " + w[4]);
                }
                case "paddle" -> {
                    int id = Integer.parseInt(w[1]);
                    boolean on = w[2].equals("on");
                    level.getAllEntities().stream().filter(e -> e.m_19879_() == id && e instanceof net.minecraft.world.entity.vehicle.Boat)
                            .forEach(e -> ((net.minecraft.world.entity.vehicle.Boat) e).setPaddleState(on, on));
                    out.println("[Host] Boat " + id + " paddles " + (on ? "on" : "off"));
                }
                case "walk" -> {
                    double dx = Double.parseDouble(w[1]), dy = Double.parseDouble(w[2]), dz = Double.parseDouble(w[3]);
                    int n = Integer.parseInt(w[4]);
                    for (int i = 0; i < n && server.isRunning(); i++) {
                        player.setPos(player.m_20185_() + dx, player.m_20186_() + dy, player.m_20189_() + dz);
                        tick(1);
                    }
                    out.println(String.format("[Host] Player at %.1f, %.1f, %.1f", player.m_20185_(), player.m_20186_(), player.m_20189_()));
                }
                case "elytra" -> {
                    player.setFallFlying(w[1].equals("on"));
                    out.println("[Host] Elytra " + w[1]);
                }
                case "entities" -> {
                    var counts = new java.util.TreeMap<String, int[]>();
                    var box = player.m_20191_().move(0, 0, 0);
                    for (var e : level.m_45976_(net.minecraft.world.entity.Entity.class, new net.minecraft.world.phys.AABB(
                            box.minX - 64, box.minY - 64, box.minZ - 64, box.maxX + 64, box.maxY + 64, box.maxZ + 64))) {
                        if (e == player) continue;
                        int[] c = counts.computeIfAbsent(e.m_6095_().m_147048_(), k -> new int[2]);
                        c[0]++;
                        if (e.m_20069_()) c[1]++;
                    }
                    StringBuilder b = new StringBuilder("[Host] Entities within 64:");
                    counts.forEach((k, c) -> b.append(' ').append(k).append('=').append(c[0]).append(" (").append(c[1]).append(" in water)"));
                    out.println(counts.isEmpty() ? "[Host] Entities within 64: none" : b.toString());
                }
                case "mods" -> {
                    minecraft.m_91152_(new ModListScreen(null));
                    printScreen();
                }
                case "config" -> {
                    minecraft.m_91152_(new ModListScreen(null));
                    click("Config: " + w[1]);
                }
                case "screen" -> printScreen();
                case "frame" -> printFrame(minecraft.renderFrame(0.5F));
                case "click" -> click(line.substring(6));
                case "escape" -> {
                    if (minecraft.screen != null) minecraft.screen.keyPressed(Screen.KEY_ESCAPE, 0, 0);
                    printScreen();
                }
                case "permission" -> {
                    player.setPermissionLevel(Integer.parseInt(w[1]));
                    out.println("[Host] Player permission level " + w[1]);
                }
                case "stop", "quit" -> server.m_7570_(false);
                default -> out.println("[Host] Unknown action: " + w[0] + " (see the README)");
            }
        } catch (RuntimeException e) {
            out.println("[Host] " + line + ": " + e);
        }
        return server.isRunning();
    }

    /** Draws the open screen and prints what it shows: its texts, and each widget's label and place. */
    private void printScreen() {
        Screen s = minecraft.screen;
        if (s == null) {
            out.println("[Host] No screen open: in game");
            return;
        }
        GuiGraphics g = new GuiGraphics();
        s.m_88315_(g, 0, 0, 0);
        StringBuilder b = new StringBuilder("[Host] Screen \"" + s.getTitle().getString() + "\" (" + s.getClass().getSimpleName() + ")");
        for (var t : g.texts()) if (s.children().stream().noneMatch(w -> w.getMessage().getString().equals(t.text())))
            b.append("\n[Host]   text \"").append(t.text()).append("\" at ").append(t.x()).append(',').append(t.y());
        for (var w : s.children())
            b.append("\n[Host]   button \"").append(w.getMessage().getString()).append("\" at ").append(w.getX()).append(',')
                    .append(w.getY()).append(' ').append(w.getWidth()).append('x').append(w.getHeight());
        out.println(b);
    }

    /** Prints what a frame did. */
    private void printFrame(Minecraft.Frame f) {
        var cam = minecraft.player;
        StringBuilder b = new StringBuilder(String.format("[Frame] day time %d, game time %d, player at %.1f, %.1f, %.1f",
                level.m_46468_(), level.m_46467_(), cam.getX(), cam.getY(), cam.getZ()));
        b.append(String.format("%n[Frame] fog %.1f to %.1f%s, colour %.2f %.2f %.2f", f.fogNear(), f.fogFar(),
                f.fogChanged() ? " (set by a handler)" : "", f.red(), f.green(), f.blue()));
        for (var d : f.draws())
            b.append(String.format("%n[Frame] draw %s: shader %s, texture %s, %s, %s, %d quads", d.what(), d.shader(),
                    d.texture(), d.blend() ? "blended" : "opaque", d.depthMask() ? "depth write" : "no depth write", d.quads()));
        b.append("\n[Frame] particles ").append(f.particles().isEmpty() ? "none" : f.particles().toString());
        if (!f.sounds().isEmpty()) {
            var sounds = new java.util.TreeMap<String, Integer>();
            for (var x : f.sounds()) sounds.merge(x.sound().location().toString(), 1, Integer::sum);
            b.append("\n[Frame] sounds since the last frame ").append(sounds);
        }
        out.println(b);
    }

    /** Clicks the middle of the open screen's first widget whose label starts with the text. */
    private void click(String label) {
        Screen s = minecraft.screen;
        var w = s == null ? null : s.children().stream().filter(x -> x.getMessage().getString().startsWith(label)).findFirst().orElse(null);
        if (w == null) {
            out.println("[Host] Nothing labelled \"" + label + "\" on the screen");
            return;
        }
        out.println("[Host] Clicked \"" + w.getMessage().getString() + "\"");
        s.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
        printScreen();
    }

    /** Starts the game: arguments --gameDir DIR, --seed N, --view CHUNKS. */
    public static Main start(String[] args, PrintStream out) throws Exception {
        Path dir = Path.of(".");
        long seed = new java.util.Random().nextLong();
        int view = 2;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> dir = Path.of(args[i + 1]);
                case "--seed" -> seed = Long.parseLong(args[i + 1]);
                case "--view" -> view = Integer.parseInt(args[i + 1]);
                // An unknown argument stops the start here. The game's Main lets its option parser
                // skip unrecognised options.
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        return new Main(dir, seed, view, out);
    }

    public static void main(String[] args) throws Exception {
        Main game = start(args, System.out);
        System.out.println("[Host] Ready. Type /commands, suggest /partial command, tick N, move X Y Z, permission N, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (game.server.isRunning() && (line = in.readLine()) != null) game.handle(line);
        // A halt from inside the game (a mod's) ends it too; so does the end of the input.
        LOGGER.info("Stopping the server");
        System.exit(0);
    }
}
