/*
 * Registers the /rivergence find command and answers it from the river planner of the caller's
 * dimension. The handler checks the feature name against KINDS, gathers the plan of the caller's
 * region and its eight neighbours, and turns each planned feature of that kind into an approximate
 * surface point through collect. It then sorts the points by horizontal distance, drops
 * near-duplicates and prints up to five as clickable coordinates. KINDS also feeds tab completion
 * and the unknown-name message, and every entry has a matching case in collect.
 */
package com.ralveza.rivergence;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.RegionPlan;
import com.ralveza.rivergence.world.RiverAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** Commands: /rivergence find <feature> lists the nearest planned features of that kind. */
public final class RivergenceCommands {
    private RivergenceCommands() {}

    /**
     * The order here is the order of the suggestions and of the list shown for an unknown name.
     */
    static final String[] KINDS = {"spring", "waterfall", "lake", "delta", "wetland", "oasis",
            "beaver_dam", "old_dam", "bay", "canal", "rice_terrace"};

    public static void init() {
        // Commands are added when the game bus fires RegisterCommandsEvent, so this only hooks the
        // listener.
        MinecraftForge.EVENT_BUS.addListener(RivergenceCommands::register);
    }

    private static void register(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(Commands.m_82127_("rivergence").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("find").then(Commands.m_82129_("feature", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(KINDS, b))
                        .executes(RivergenceCommands::find))));
    }

    /**
     * Returns the number of features printed, or 0 when the name is unknown, the dimension has no
     * planner, or nothing was found.
     */
    private static int find(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String kind = StringArgumentType.getString(ctx, "feature");
        boolean known = false;
        // The name must match an entry exactly; anything else is rejected before the planner is
        // touched.
        for (String k : KINDS) if (k.equals(kind)) known = true;
        if (!known) {
            src.m_81352_(Component.m_237113_("Unknown feature. Try one of: " + String.join(", ", KINDS)));
            return 0;
        }
        ServerLevel level = src.m_81372_();
        // The planner comes through the RiverAccess cast; a null planner means this dimension is
        // not shaped by the mod.
        Planner planner = ((RiverAccess) level.m_7726_().m_214994_()).rivergence$planner();
        if (planner == null) {
            src.m_81352_(Component.m_237113_("Rivergence isn't shaping the water in this dimension."));
            return 0;
        }
        Vec3 at = src.m_81371_();
        // Floor rather than a plain cast so negative positions round down: x = -0.5 gives -1, not
        // 0.
        int px = (int) Math.floor(at.f_82479_), pz = (int) Math.floor(at.f_82481_);
        // current region plus the 8 neighbors
        List<RegionPlan> plans = new ArrayList<>();
        RegionPlan here = planner.region(px, pz, true);
        if (here != null) plans.add(here);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                // Neighbours are sampled one region size away in each direction, so the nine
                // lookups cover a 3 by 3 block of regions round the caller.
                RegionPlan p = planner.region(px + dx * RegionPlan.SIZE, pz + dz * RegionPlan.SIZE, false);
                if (p != null) plans.add(p);
            }
        List<int[]> found = new ArrayList<>();
        for (RegionPlan p : plans) collect(p, kind, found);
        // Sorting nearest first before deduping means the closest copy of each cluster is the one
        // kept.
        found.sort((a, b) -> Double.compare(dist2(a, px, pz), dist2(b, px, pz)));
        // dedupe features that landed in the same spot via neighboring regions
        List<int[]> shown = new ArrayList<>();
        for (int[] f : found) {
            boolean dup = false;
            // Two points count as the same when both x and z differ by less than 64: (100, 100)
            // and (150, 130) differ by 50 and 30, so the second is dropped. Height is ignored.
            for (int[] s : shown) if (Math.abs(s[0] - f[0]) < 64 && Math.abs(s[2] - f[2]) < 64) dup = true;
            if (!dup) shown.add(f);
            // Stops at five shown entries; the remaining sorted entries are never examined.
            if (shown.size() == 5) break;
        }
        String name = kind.replace('_', ' ');
        if (shown.isEmpty()) {
            src.m_81352_(Component.m_237113_("No " + name
                    + " found within the planned area round you (about 2000 blocks). Try exploring further and asking again."));
            return 0;
        }
        // The plural adds s, except oasis becomes oases, so beaver dam becomes beaver dams.
        src.m_288197_(() -> Component.m_237113_("Nearest " + (shown.size() > 1
                ? (name.equals("oasis") ? "oases" : name + "s") : name) + ":")
                .m_130940_(ChatFormatting.AQUA), false);
        for (int[] f : shown) {
            // Horizontal distance only, rounded: a feature 30 east and 40 south is 50 blocks away.
            int dist = (int) Math.round(Math.sqrt(dist2(f, px, pz)));
            // clickable coordinates: suggest a teleport command
            MutableComponent coords = Component.m_237113_("[" + f[0] + ", " + f[1] + ", " + f[2] + "]")
                    .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)
                            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                    "/tp @s " + f[0] + " " + f[1] + " " + f[2]))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to teleport"))));
            src.m_288197_(() -> Component.m_237113_("  ").m_7220_(coords)
                    .m_7220_(Component.m_237113_(" (" + dist + " blocks away)")), false);
        }
        return shown.size();
    }

    /**
     * Squared horizontal distance from the x and z slots of a point; slot 1, the height, is not
     * used.
     */
    private static double dist2(int[] f, int x, int z) {
        double dx = f[0] - x, dz = f[2] - z;
        return dx * dx + dz * dz;
    }

    /** Where a given feature list lives, as an approximate surface point. */
    private static void collect(RegionPlan p, String kind, List<int[]> out) {
        // Each point is {x, y, z}; y is the feature's water level plus 2 where one exists,
        // otherwise a fixed or terrain-derived height. A kind with no case adds nothing.
        switch (kind) {
            case "spring" -> { for (RegionPlan.Spring s : p.springs) out.add(new int[]{(int) s.x, s.level + 2, (int) s.z}); }
            case "waterfall" -> { for (RegionPlan.Pool w : p.pools) out.add(new int[]{(int) w.x, w.level + 2, (int) w.z}); }
            case "delta" -> { for (RegionPlan.Delta d : p.deltas)
                out.add(new int[]{(int) (d.x + d.dx * d.r * 0.5), 66, (int) (d.z + d.dz * d.r * 0.5)}); }
            case "rice_terrace" -> { for (RegionPlan.Terrace t : p.terraces)
                out.add(new int[]{(int) t.x, (int) Math.max(64, p.heightAt(t.x, t.z) + 3), (int) t.z}); }
            case "canal" -> { for (RegionPlan.Canal k : p.canals)
                out.add(new int[]{(k.x0 + k.x1) / 2, k.level + 2, (k.z0 + k.z1) / 2}); }
            case "bay" -> { for (RegionPlan.Bay b : p.bays) out.add(new int[]{(int) b.x, 64, (int) b.z}); }
            case "oasis" -> { for (RegionPlan.Oasis o : p.oases) out.add(new int[]{(int) o.x, o.level + 2, (int) o.z}); }
            case "beaver_dam", "old_dam" -> {
                // One wall list holds both kinds; the ancient flag selects the one asked for.
                boolean old = kind.equals("old_dam");
                for (RegionPlan.Wall w : p.walls)
                    if (w.ancient == old) out.add(new int[]{(int) w.nx, w.top + 2, (int) w.nz});
            }
            case "wetland" -> { for (int[] c : p.wetlandCells()) {
                double h = p.heightAt(c[0], c[1]);
                // A NaN height from heightAt falls back to y 70; otherwise height plus 2, at least
                // 64.
                out.add(new int[]{c[0], (int) (Double.isNaN(h) ? 70 : Math.max(64, h + 2)), c[1]});
            } }
            case "lake" -> { for (RegionPlan.Lake l : p.lakes) {
                int best = 0;
                // Picks the lake cell with the largest sd value, keeping the first one on ties.
                for (int i = 1; i < l.sd.length; i++) if (l.sd[i] > l.sd[best]) best = i;
                // The cell index maps onto a grid of width w: with w = 4, step = 8 and best = 6, x
                // is gx0 + 2 * 8 and z is gz0 + 1 * 8.
                out.add(new int[]{l.gx0 + best % l.w * l.step, l.level + 2, l.gz0 + best / l.w * l.step});
            } }
        }
    }
}
