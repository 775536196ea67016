/*
 * Development harness driven by server tick events that selects one of three behaviours from a
 * system property: drawing drainage maps, dispatching the find commands, or a full probe run. A
 * full run picks spots at tick 3, either from the region plan or from an explicit list, and
 * requests the chunks around them. After WAIT more ticks it compares the water blocks actually
 * present with the plan, counts mobs and plants, and writes report.txt plus one PNG per spot under
 * a probe directory. The static spots list is filled by setUp and read by generate and report, so
 * setUp must run before report. The static tick counter t schedules each step.
 */
package com.ralveza.rivergence.dev;

import com.ralveza.rivergence.plan.Drainage;
import com.ralveza.rivergence.plan.DrainageMap;
import com.ralveza.rivergence.plan.FastHeights;
import com.ralveza.rivergence.plan.Planner;
import com.ralveza.rivergence.plan.RegionPlan;
import com.ralveza.rivergence.world.RiverAccess;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.LongPredicate;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraftforge.common.Tags;

/**
 * Dev-only probe, run from server ticks when -Drivergence.probe is set:
 * "map" draws drainage maps, "cmd" runs the find commands, anything else
 * generates chunks round picked spots and reports on them. The server halts
 * afterwards.
 */
public final class DevProbe {
    /**
     * No instances; all state is static and is driven by the tick listener that init registers.
     */
    private DevProbe() {}

    /**
     * A named block column; each spot's surrounding square of 2*HALF blocks is generated, measured
     * and rendered.
     */
    record Spot(String name, int x, int z) {}

    /**
     * An empty value disables the probe entirely, because init then registers nothing. "map" and
     * "cmd" select their own branches in tick, and any other non-empty value runs the full probe.
     */
    private static final String MODE = System.getProperty("rivergence.probe", "");
    /**
     * The loops cover x from sp.x-HALF to sp.x+HALF-1, which is 80 columns. That count matches the
     * hard-coded W = 80 in render, map and draw, so changing HALF alone would misalign the
     * pictures.
     */
    private static final int HALF = 40;
    /**
     * The gap in ticks between setUp and report; with the default of 300, report runs at tick 303.
     */
    private static final int WAIT = Integer.getInteger("rivergence.probeWait", 300);
    /** explicit coordinates "name,x,z;name,x,z": skip the planner-based picking */
    private static final String AT = System.getProperty("rivergence.probeAt", "");
    /**
     * Starts at -1 so the first counted tick raises it to 0, which makes the t == 3 steps run on
     * the fourth server tick.
     */
    private static int t = -1;
    /**
     * Filled once, by setUp or pick, then read in order by generate and report.
     */
    private static final java.util.List<Spot> spots = new java.util.ArrayList<>();

    /**
     * The listener is only added when a mode is set, so ordinary runs pay nothing per tick.
     */
    public static void init() {
        if (MODE.isEmpty()) return;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(DevProbe::tick);
    }

    /**
     * Only END-phase events are counted, so t advances exactly once per server tick.
     */
    private static void tick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        var srv = e.getServer();
        var lvl = srv.m_129783_();
        t++;
        try {
            // Map mode returns on every tick, so it never reaches the command or probe steps.
            if (MODE.equals("map")) {
                // Maps are drawn once at tick 3, then m_7570_(false) is called on the same tick.
                if (t == 3) { maps(lvl); srv.m_7570_(false); }
                return;
            }
            if (MODE.equals("cmd")) {
                // Dispatches the nine "rivergence find <kind>" commands in array order through
                // m_230957_, using m_129893_ as the source.
                if (t == 3) for (var k : new String[]{"spring", "waterfall", "lake", "delta", "wetland",
                        "oasis", "beaver_dam", "old_dam", "volcano"})
                    srv.m_129892_().m_230957_(srv.m_129893_(),
                        "rivergence find " + k);
                // The m_7570_(false) call waits one tick after the commands are sent.
                if (t == 4) srv.m_7570_(false);
                return;
            }
            // Spots are chosen and their chunks requested at tick 3. Measuring waits until tick 3
            // + WAIT, and that gap also gives the always-accepting tick predicates time to act.
            if (t == 3) setUp(lvl);
            if (t == 3 + WAIT) { report(lvl); srv.m_7570_(false); }
        } catch (Throwable ex) {
            // Any failure, including a bad coordinate string in the properties, is printed and
            // then takes the same m_7570_(false) exit as a normal finish.
            ex.printStackTrace();
            srv.m_7570_(false);
        }
    }

    /**
     * Builds a FastHeights from the level's m_214994_ object and its two height bounds, then
     * samples a Drainage grid centred on the m_220360_ position for each view.
     */
    private static void maps(ServerLevel lvl) throws Exception {
        var rs = lvl.m_7726_().m_214994_();
        FastHeights fast = new FastHeights(rs, lvl.m_141937_(), lvl.m_151558_());
        var dir = new java.io.File("probe"); dir.mkdirs();
        int cx = lvl.m_220360_().m_123341_(), cz = lvl.m_220360_().m_123343_();
        // each view: area size, cell size, then the two parameters for DrainageMap.draw
        int[][] views = {{4096, 16, 3, 24}, {1024, 4, 3, 40}};
        for (var v : views) {
            int size = v[0], cell = v[1], n = size / cell;
            // The grid origin is the centre minus half the size; for example, cx = 100 gives x0 =
            // 100 - 2048 = -1948 in the 4096 view.
            Drainage d = new Drainage(cx - size / 2, cz - size / 2, cell, n, fast);
            ImageIO.write(DrainageMap.draw(d, v[2], v[3]), "png",
                new java.io.File(dir, "drainage_" + size + ".png"));
        }
    }

    /** replaces every LongPredicate in the level's tick lists with one that
     * accepts every position, so scheduled ticks run everywhere */
    private static void letTicksRun(Object ticks) {
        // Only fields declared directly on LevelTicks whose type is exactly LongPredicate are
        // replaced. On any failure the message is printed and generation goes ahead with the
        // original predicates.
        try {
            for (var f : LevelTicks.class.getDeclaredFields())
                if (f.getType() == LongPredicate.class) {
                    f.setAccessible(true);
                    f.set(ticks, (LongPredicate) l -> true);
                }
        } catch (Throwable e) { System.out.println("[probe] could not open the ticks: " + e); }
    }

    /**
     * Centres on m_220360_, optionally moves to a wanted biome, and fills spots. Without a planner
     * the spots come only from probeAt. With a planner it prints the region's statistics, draws
     * overview.png, picks or reads the spots, adds the nearest village, and finally requests the
     * chunks.
     */
    private static void setUp(ServerLevel lvl) throws Exception {
        var pl = ((RiverAccess) lvl.m_7726_().m_214994_()).rivergence$planner();
        int sx = lvl.m_220360_().m_123341_(), sz = lvl.m_220360_().m_123343_();
        // "desert" matches through the Forge desert tag; any other value matches biomes whose key
        // path contains the text, so "swamp" would match a path such as "mangrove_swamp".
        String want = System.getProperty("rivergence.probeBiome", "");
        if (!want.isEmpty()) {
            var found = lvl.m_215069_(
                h -> want.equals("desert") ? h.m_203656_(Tags.Biomes.IS_DESERT)
                    : h.m_203543_().map(key -> key.m_135782_().m_135815_().contains(want)).orElse(false),
                new BlockPos(sx, 64, sz), 8000, 32, 64);
            // If the search returns null the centre is unchanged, but the "centred on" line is
            // still printed with the old coordinates.
            if (found != null) { sx = found.getFirst().m_123341_(); sz = found.getFirst().m_123343_(); }
            System.out.println("[probe] centred on " + want + " at " + sx + "," + sz);
        }
        // Without a planner, probeAt is the only source of spots. Each entry needs name,x,z. An
        // empty property splits to a single empty entry, whose missing q[1] throws; tick catches
        // that and ends the run.
        if (pl == null) {
            for (String q0 : AT.split(";")) {
                String[] q = q0.split(",");
                spots.add(new Spot(q[0], Integer.parseInt(q[1]), Integer.parseInt(q[2])));
            }
            generate(lvl); return;
        }
        // the biomes the generator reports up the column at the centre
        pl.useBiomes(lvl.m_7726_().m_8481_().m_62218_());
        var bs = lvl.m_7726_().m_8481_().m_62218_();
        var smp = lvl.m_7726_().m_214994_().m_224579_();
        var sb = new StringBuilder("[probe] biomes at " + sx + "," + sz + ":");
        // qy counts steps of four blocks, and x and z are shifted right by 2 to the same scale.
        // The loop therefore prints y from -32 to 160 in steps of 16, for example qy = 10 is shown
        // as y40.
        for (int qy = -8; qy <= 40; qy += 4)
            sb.append(" y").append(qy * 4).append("=").append(
                bs.m_203407_(sx >> 2, qy, sz >> 2, smp).m_203543_()
                    .map(key -> key.m_135782_().m_135815_()).orElse("?"));
        System.out.println(sb);
        // Plans the region that contains the centre; the later steps all read this plan p.
        RegionPlan p = pl.region(sx, sz, true);
        System.out.println("[probe] " + p.timing);
        System.out.println(String.format("[probe] region %d,%d planned in %d ms (sampling %d ms): %d channel segments, %d lakes",
            p.rx, p.rz, p.nanos / 1_000_000, p.sampleNanos / 1_000_000, p.segments.size(), p.lakes.size()));
        // hmin and hmax start at sentinels of 999 and -999, so a plan with no cells would print
        // them unchanged.
        int sea = 0, ch = 0; float mx = 0, hmin = 999, hmax = -999;
        for (int k = 0; k < p.d.h.length; k++) {
            if (p.d.sea(k)) sea++;
            if (p.channel(k)) ch++;
            mx = Math.max(mx, p.d.acc[k]);
            hmin = Math.min(hmin, p.d.h[k]); hmax = Math.max(hmax, p.d.h[k]);
        }
        System.out.println("[probe] cells " + p.d.h.length + " sea " + sea + " channel " + ch
            + " max acc " + mx + " h " + hmin + ".." + hmax);
        // top-down picture of the planned water round the centre
        overview(lvl, pl, sx, sz);
        // An explicit probeAt list replaces pick, using the same name,x,z parsing as above.
        if (!AT.isEmpty()) {
            for (String s : AT.split(";")) {
                String[] q = s.split(",");
                spots.add(new Spot(q[0], Integer.parseInt(q[1]), Integer.parseInt(q[2])));
            }
        } else pick(p, sx, sz);

        // A village is only added when spots were picked automatically. A null result is printed
        // as "null" and adds no spot.
        if (AT.isEmpty()) {
            BlockPos v = lvl.m_215011_(StructureTags.f_215889_,
                new BlockPos(sx, 64, sz), 40, false);
            if (v != null) spots.add(new Spot("village", v.m_123341_(), v.m_123343_()));
            System.out.println("[probe] nearest village " + v);
        }

        // how wide channels get, and how many segments run from above sea
        // level down to it
        float wmax = 0; int mouths = 0;
        // Counts over every segment in the region, whereas pick only considers segments near the
        // centre. A segment counts as a mouth when its first level is above SEA_TOP and its last
        // is at or below it.
        for (var s : p.segments) {
            wmax = Math.max(wmax, s.hw);
            if (s.level[s.level.length - 1] <= RegionPlan.SEA_TOP && s.level[0] > RegionPlan.SEA_TOP) mouths++;
        }
        System.out.println("[probe] widest half-width " + wmax + ", " + mouths + " segments reach the sea");

        generate(lvl);
    }

    /**
     * Collects every chunk overlapping each spot's square plus a 16-block margin. The
     * LinkedHashSet drops chunks shared by nearby spots while keeping them in spot order.
     */
    private static void generate(ServerLevel lvl) {
        var chunks = new java.util.LinkedHashSet<Long>();
        // Shifts bind looser than + and -, so the whole sum is shifted. For spot x = 100 the range
        // runs from 44>>4 = 2 to 156>>4 = 9, giving 8 chunks per axis and 64 per spot. Arithmetic
        // shift floors negatives, so -156>>4 = -10.
        for (var sp : spots)
            for (int cx = sp.x - HALF - 16 >> 4; cx <= sp.x + HALF + 16 >> 4; cx++)
                for (int cz = sp.z - HALF - 16 >> 4; cz <= sp.z + HALF + 16 >> 4; cz++)
                    chunks.add(ChunkPos.m_45589_(cx, cz));
        System.out.println("[probe] " + spots.size() + " spots, " + chunks.size() + " chunks: " + spots);
        // Both tick containers get the always-true predicate before any chunk is requested.
        letTicksRun(lvl.m_183324_());
        letTicksRun(lvl.m_183326_());
        int done = 0;
        long t1 = System.currentTimeMillis();
        for (long c : chunks) {
            int cx = ChunkPos.m_45592_(c), cz = ChunkPos.m_45602_(c);
            // Each chunk goes through these two calls in this order, and progress is printed every
            // 100 chunks.
            lvl.m_8602_(cx, cz, true);
            lvl.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
            done++;
            if (done % 100 == 0)
                System.out.println("[probe] generated " + done + " in " + (System.currentTimeMillis() - t1) / 1000 + "s");
        }
        // Elapsed time is divided as integers, so runs shorter than a second print 0s.
        System.out.println("[probe] generated " + done + " chunks in " + (System.currentTimeMillis() - t1) / 1000 + "s");
    }

    /** top-down, 4 blocks per pixel, wet=blue at our planned water level */
    private static void overview(ServerLevel lvl, Planner pl, int sx, int sz) throws Exception {
        // W = 2*2048/4 = 1024 pixels per side, which covers a square of 4096 blocks centred on the
        // chosen spot.
        int R = 2048, step = 4, W = 2 * R / step;
        BufferedImage img = new BufferedImage(W, W, BufferedImage.TYPE_INT_RGB);
        Planner.Column c = new Planner.Column();
        for (int b = 0; b < W; b++)
            for (int a = 0; a < W; a++) {
                int x = sx - R + a * step, z = sz - R + b * step;
                // Each pixel samples one block column; c.plan is the region plan that owns that
                // column, so pixels past the region's edge read their own plan.
                pl.column(x, z, c, true);
                RegionPlan p = c.plan;
                // The cell index assumes the column lies at or past the plan's origin, because
                // integer division truncates toward zero.
                int ci = (x - p.d.x0) / RegionPlan.CELL, cj = (z - p.d.z0) / RegionPlan.CELL;
                int k = ci + cj * p.d.n;
                int rgb;
                if (c.wet()) rgb = c.lake ? 0x3A6FE0 : 0x1E90FF;
                else if (p.d.sea(k)) rgb = 0x1B2F55;
                else {
                    // Brightness is clamped to 40..230. For example, h = 100 gives 60 + 38*1.3 =
                    // 109.4, so g = 109, while h = 30 gives 18.4, which is raised to 40.
                    int g = (int) Math.max(40, Math.min(230, 60 + (p.d.h[k] - 62) * 1.3));
                    // Red and blue are halved, so land shows as a green-tinted grey, for example
                    // (54,109,54) at g = 109.
                    rgb = (g / 2) << 16 | g << 8 | g / 2;
                }
                img.setRGB(a, b, rgb);
            }
        var dir = new java.io.File("probe"); dir.mkdirs();
        ImageIO.write(img, "png", new java.io.File(dir, "overview.png"));
        System.out.println("[probe] overview drawn");
    }

    /**
     * Candidates are added either at the front (index 0) or at the back of chosen, and the final
     * pass keeps the first candidate in each 80-block box. Kinds inserted at the front later in
     * this method therefore win over earlier ones. The river, mouth, steep and stream spots come
     * next, and the lake spots, appended last, lose to all of them.
     */
    private static void pick(RegionPlan p, int sx, int sz) {
        double R = 900;
        var near = new java.util.ArrayList<RegionPlan.Segment>();
        for (var s : p.segments) {
            // A segment counts as near when its middle sample lies within R = 900 blocks of the
            // centre.
            int m = s.x.length / 2;
            if (Math.hypot(s.x[m] - sx, s.z[m] - sz) < R) near.add(s);
        }
        // Sorted by accumulation in descending order, so "river" is the largest near channel.
        near.sort((a, b) -> Float.compare(b.acc, a.acc));
        var chosen = new java.util.ArrayList<Spot>();
        if (!near.isEmpty()) chosen.add(at("river", near.get(0)));
        // a mouth: a near segment that runs down to sea level
        for (var s : near) if (s.level[s.level.length - 1] <= RegionPlan.SEA_TOP && s.level[0] > RegionPlan.SEA_TOP) {
            chosen.add(at("mouth", s)); break;
        }
        // the two steepest near segments
        var steep = new java.util.ArrayList<>(near);
        var small = new java.util.ArrayList<RegionPlan.Segment>();
        // Steepness is the level drop from the first sample to the last, sorted in descending
        // order. The same segment can also be the river; the final dedupe keeps only one of them.
        steep.sort((a, b) -> Float.compare(b.level[0] - b.level[b.level.length - 1],
            a.level[0] - a.level[a.level.length - 1]));
        for (int i = 0; i < Math.min(2, steep.size()); i++)
            chosen.add(at("steep" + i, steep.get(i)));
        // a creek: tiny accumulation, shallow run
        for (var s : near) if (s.acc < 16 && s.level[0] - s.level[s.level.length - 1] < 4) small.add(s);
        for (int i = 0; i < Math.min(2, small.size()); i++)
            chosen.add(at("stream" + i, small.get(small.size() * (i + 1) / 3)));
        // a filled vanilla river near the centre
        var vr = p.someFilledRiver(sx, sz, 1000);
        if (vr != null) chosen.add(0, new Spot("vanillariver", vr[0], vr[1]));
        // a valley cell with a channel and one without
        boolean wetV = false, dryV = false;
        // The scan stops once one wet and one dry valley cell have been found. Here k % n is the
        // cell's column, k / n its row, and 16 is added to the cell's corner.
        for (int k = 0; k < p.d.h.length && (!wetV || !dryV); k++)
            if (p.d.valley[k]) {
                int x = p.d.x0 + k % p.d.n * RegionPlan.CELL + 16, z = p.d.z0 + k / p.d.n * RegionPlan.CELL + 16;
                if (Math.hypot(x - sx, z - sz) > 1000) continue;
                if (p.channel(k) && !wetV) { chosen.add(0, new Spot("valley", x, z)); wetV = true; }
                else if (!p.channel(k) && !dryV) { chosen.add(0, new Spot("dryvalley", x, z)); dryV = true; }
            }

        // up to three wetland cells, nearest first, at least 300 blocks apart
        var wets = p.wetlandCells();
        wets.sort(java.util.Comparator.comparingDouble(w -> Math.hypot(w[0] - sx, w[1] - sz)));
        System.out.println("[probe] " + wets.size() + " wetland cells (near water " + p.dbgNear + ", low " + p.dbgLow + ", flat " + p.dbgFlat + ")");
        int nw = 0;
        // The far test only compares against "wet" spots already chosen, so at most three are
        // taken and each is at least 300 blocks from the others. The loop still walks the whole
        // list after the third.
        for (var w : wets) {
            boolean far = true;
            for (var s0 : chosen) if (s0.name().startsWith("wet") &&
                Math.hypot(s0.x() - w[0], s0.z() - w[1]) < 300) far = false;
            if (far && nw < 3) { chosen.add(0, new Spot("wet" + nw++, w[0], w[1])); }
        }
        // the first two beaver dams and the first two old dams
        int nb = 0, na = 0;
        for (var w : p.walls) {
            // The counters are post-incremented inside the name, so the first beaver wall is named
            // beaver0 and n is 1. The third old wall is named dam2 with n = 3 and is skipped.
            String nm = w.ancient ? "dam" + na++ : "beaver" + nb++;
            int n = w.ancient ? na : nb;
            if (n <= 2) chosen.add(0, new Spot(nm, (int) w.nx, (int) w.nz));
        }
        System.out.println("[probe] " + nb + " beaver dams, " + na + " old dams; tried "
            + java.util.Arrays.toString(p.damTries) + " failed (sides, seed, high, spill, small) "
            + java.util.Arrays.toString(p.damWhy));
        // the first two oases
        System.out.println("[probe] " + p.oases.size() + " oases (desert cells " + p.dbgDesert + ", dry " + p.dbgDry + ", hashed " + p.dbgHash + ", hollow " + p.dbgHollow + ")");
        for (int i = 0; i < Math.min(2, p.oases.size()); i++)
            chosen.add(0, new Spot("oasis" + i, (int) p.oases.get(i).x, (int) p.oases.get(i).z));

        System.out.println("[probe] " + p.deltas.size() + " deltas");
        for (int i = 0; i < Math.min(2, p.bays.size()); i++) {
            // 8 blocks from the bay's centre along its axis
            chosen.add(0, new Spot("bay" + i, (int) (p.bays.get(i).x + p.bays.get(i).ax * 8),
                (int) (p.bays.get(i).z + p.bays.get(i).az * 8)));
        }
        System.out.println("[probe] " + p.bays.size() + " bays, " + p.canals.size() + " canal runs " +
            java.util.Arrays.toString(p.dbgCanal));
        for (int i = 0; i < Math.min(2, p.terraces.size()); i++)
            chosen.add(0, new Spot("terrace" + i, (int) p.terraces.get(i).x, (int) p.terraces.get(i).z));
        System.out.println("[probe] " + p.terraces.size() + " rice terraces " + java.util.Arrays.toString(p.dbgT) + " gmax " + p.dbgGmax);
        for (int i = 0; i < Math.min(2, p.canals.size()); i++) {
            var canal = p.canals.get(i);
            // A canal's spot is the integer midpoint of its two endpoints.
            chosen.add(0, new Spot("canal" + i, (canal.x0 + canal.x1) / 2, (canal.z0 + canal.z1) / 2));
        }
        // halfway out along each of the first two deltas
        for (int i = 0; i < Math.min(2, p.deltas.size()); i++) {
            var dd = p.deltas.get(i);
            chosen.add(0, new Spot("delta" + i, (int) (dd.x + dd.dx * dd.r * 0.5),
                (int) (dd.z + dd.dz * dd.r * 0.5)));
        }
        // the three nearest falls
        var pls = new java.util.ArrayList<>(p.pools);
        pls.sort(java.util.Comparator.comparingDouble(q -> Math.hypot(q.x - sx, q.z - sz)));
        System.out.println("[probe] " + p.pools.size() + " falls");
        for (int i = 0; i < Math.min(3, pls.size()); i++) {
            chosen.add(0, new Spot("fall" + i, (int) pls.get(i).x, (int) pls.get(i).z));
        }
        var sps = new java.util.ArrayList<>(p.springs);
        sps.sort(java.util.Comparator.comparingDouble(q -> Math.hypot(q.x - sx, q.z - sz)));
        System.out.println("[probe] " + p.springs.size() + " springs");
        for (int i = 0; i < Math.min(3, sps.size()); i++) {
            chosen.add(0, new Spot("spring" + i, (int) sps.get(i).x, (int) sps.get(i).z));
        }
        var lakes = new java.util.ArrayList<>(p.lakes);
        // Lakes are ranked by the distance of their grid's centre, gx0 + w*step/2, from the chosen
        // centre.
        lakes.sort(java.util.Comparator.comparingDouble(l ->
            Math.hypot(l.gx0 + l.w * l.step / 2.0 - sx, l.gz0 + l.h * l.step / 2.0 - sz)));
        for (int i = 0; i < Math.min(2, lakes.size()); i++) {
            var l = lakes.get(i);
            int best = -1;
            for (int k = 0; k < l.sd.length; k++)
                if (l.sd[k] > 0 && (best < 0 || Math.abs(l.sd[k] - 12) < Math.abs(l.sd[best] - 12))) best = k;
            // The sample's position on the grid is gx0 + (best % w)*step. This spot is appended
            // rather than inserted at the front, so it has the lowest priority in the dedupe.
            if (best >= 0) chosen.add(new Spot("lake" + i, l.gx0 + best % l.w * l.step, l.gz0 + best / l.w * l.step));
        }
        // dedupe by location
        for (var sp : chosen) {
            boolean close = false;
            for (var other : spots) if (Math.abs(other.x - sp.x) < 80 && Math.abs(other.z - sp.z) < 80) close = true;
            if (!close) spots.add(sp);
        }
    }

    /**
     * The middle sample of the segment's point arrays, truncated to whole blocks.
     */
    private static Spot at(String name, RegionPlan.Segment s) {
        int m = s.x.length / 2;
        return new Spot(name, (int) s.x[m], (int) s.z[m]);
    }

    /**
     * For each spot it prints the 3x3 cells, the centre blocks and densities, spawns fauna and
     * counts mobs and plants. Only the one-line summary per spot goes into report.txt; everything
     * else goes to stdout.
     */
    private static void report(ServerLevel lvl) throws Exception {
        // nothing to measure without a planner
        if (((RiverAccess) lvl.m_7726_().m_214994_()).rivergence$planner() == null) return;
        var dir = new java.io.File("probe"); dir.mkdirs();
        // The writer is closed once all spots are done, including when measuring or rendering
        // throws part-way.
        try (var out = new java.io.PrintWriter(new java.io.File(dir, "report.txt"))) {
        for (var sp : spots) {
            int[] m = measure(lvl, sp);
            // per cell, for a 3x3 ring around the spot: height, sea or land,
            // valley flag and factor, fill level
            var pl = ((RiverAccess) lvl.m_7726_().m_214994_()).rivergence$planner();
            var sb = new StringBuilder("[probe] cells round " + sp.name + ":");
            for (int dz = -RegionPlan.CELL; dz <= RegionPlan.CELL; dz += RegionPlan.CELL) {
                sb.append("\n   ");
                for (int dx = -RegionPlan.CELL; dx <= RegionPlan.CELL; dx += RegionPlan.CELL) {
                    // Each of the nine samples uses a new Column, and its cell index is computed
                    // against the plan that column returns.
                    var c = new Planner.Column(); pl.column(sp.x + dx, sp.z + dz, c, true);
                    var p = c.plan;
                    int k = (sp.x + dx - p.d.x0) / RegionPlan.CELL + (sp.z + dz - p.d.z0) / RegionPlan.CELL * p.d.n;
                    // An unset fill, stored as negative infinity, is printed as "-".
                    sb.append(String.format(" [h%.0f %s%s v%.2f fill%s]",
                        p.d.h[k], p.d.sea(k) ? "SEA" : "land", p.d.valley[k] ? " VAL" : "",
                        p.valleyAt(sp.x + dx + 0.5, sp.z + dz + .5),
                        c.fill == Double.NEGATIVE_INFINITY ? "-" : (int) c.fill));
                }
            }
            sb.append("\n   blocks at centre:");
            for (int y = 50; y <= 66; y++)
                sb.append(' ').append(y).append('=').append(
                    lvl.m_8055_(new BlockPos(sp.x, y, sp.z)).m_60734_().m_49954_().getString());
            // density at the centre: our router's final density vs the random state's
            var rs = lvl.m_7726_().m_214994_();
            var rr = ((com.ralveza.rivergence.world.RiverAccess) rs).rivergence$router();
            sb.append("\n   density at centre:");
            // Each entry reads "y=a/b": a is the final density from rivergence$router, b the one
            // from rs.m_224578_(), both sampled at the spot's centre on even y from 50 to 66.
            for (int y = 50; y <= 66; y += 2)
                sb.append(String.format(" %d=%.2f/%.2f", y,
                    rr.f_209391_().m_207386_(new net.minecraft.world.level.levelgen.DensityFunction.SinglePointContext(sp.x, y, sp.z)),
                    rs.m_224578_().f_209391_().m_207386_(new net.minecraft.world.level.levelgen.DensityFunction.SinglePointContext(sp.x, y, sp.z))));
            System.out.println(sb);
            // Fauna is populated before counting, so the life counts include whatever this call
            // adds.
            com.ralveza.rivergence.world.FaunaSpawner.populate(lvl, sp.x, sp.z, HALF, 400);
            var life = new java.util.TreeMap<String, Integer>();
            // Mobs are counted by the string from m_6095_().m_147048_(); the TreeMap prints them
            // sorted by that name.
            for (var e : lvl.m_45976_(Mob.class,
                new AABB(sp.x - HALF, -64, sp.z - HALF, sp.x + HALF, 320, sp.z + HALF)))
                life.merge(e.m_6095_().m_147048_(), 1, Integer::sum);
            // plants round the spot: the listed blocks by name, and logs or
            // leaves standing in water as drowned trees
            var plants = new java.util.TreeMap<String, Integer>();
            var pm = new BlockPos.MutableBlockPos();
            // Scans y from 55 to 119 over the square. The listed blocks are counted by name and
            // skipped with continue, so they are never also tested as drowned trees.
            for (int x = sp.x - HALF; x < sp.x + HALF; x++)
                for (int z = sp.z - HALF; z < sp.z + HALF; z++)
                    for (int y = 55; y < 120; y++) {
                        var b = lvl.m_8055_(pm.m_122178_(x, y, z)).m_60734_();
                        if (b == net.minecraft.world.level.block.Blocks.f_50037_
                            || b == net.minecraft.world.level.block.Blocks.f_50038_
                            || b == net.minecraft.world.level.block.Blocks.f_50575_
                            || b == net.minecraft.world.level.block.Blocks.f_50196_
                            || b == net.minecraft.world.level.block.Blocks.f_50386_
                            || b == net.minecraft.world.level.block.Blocks.f_152545_
                            || b == net.minecraft.world.level.block.Blocks.f_152547_
                            || b == net.minecraft.world.level.block.Blocks.f_152541_
                            || b == net.minecraft.world.level.block.Blocks.f_152543_
                            || b == net.minecraft.world.level.block.Blocks.f_152538_
                            || b == net.minecraft.world.level.block.Blocks.f_50130_
                            || b == net.minecraft.world.level.block.Blocks.f_50567_
                            || b == net.minecraft.world.level.block.Blocks.f_152470_
                            || b == net.minecraft.world.level.block.Blocks.f_152542_
                            || b == net.minecraft.world.level.block.Blocks.f_50681_
                            || b == net.minecraft.world.level.block.Blocks.f_50100_
                            || b == net.minecraft.world.level.block.Blocks.f_50099_) {
                            plants.merge(b.m_49954_().getString(), 1, Integer::sum); continue;
                        }
                        if (!lvl.m_8055_(pm.m_122178_(x, y, z)).m_204336_(net.minecraft.tags.BlockTags.f_13106_)
                            && !lvl.m_8055_(pm.m_122178_(x, y, z)).m_204336_(net.minecraft.tags.BlockTags.f_13035_)) continue;
                        // water above, or on both the east and the west side
                        if (!lvl.m_6425_(pm.m_7494_()).m_76178_()
                            || !lvl.m_6425_(pm.m_122029_()).m_76178_()
                            && !lvl.m_6425_(pm.m_122024_()).m_76178_())
                            plants.merge("DROWNED TREE", 1, Integer::sum);
                        pm.m_122178_(x, y, z);
                    }
            System.out.println("[probe] " + sp.name + " life " + life + "\n        plants " + plants);
            // The name is padded to 8 characters; the four counts are m[0] to m[3] in the order
            // given by measure's comment.
            String line = String.format("%-8s %6d %6d  floating %4d  outside the plan %4d  flowing %4d  sources %4d",
                sp.name, sp.x, sp.z, m[0], m[1], m[2], m[3]);
            System.out.println("[probe] " + line);
            out.println(line);
            ImageIO.write(render(lvl, sp), "png", new java.io.File(dir, sp.name + ".png"));
        }
        }
    }

    /**
     * Shared between the measure calls. It caps leak lines at 20 for one spot and is reset to 0
     * when measure returns.
     */
    private static int leaks = 0;

    /** pixels per block in the isometric views */
    private static final int S = 6;

    /** counts water blocks from y 63 up round a spot: [0] floating on air,
     * [1] outside the planned water, [2] flowing, [3] sources */
    private static int[] measure(ServerLevel lvl, Spot sp) {
        var pl = ((RiverAccess) lvl.m_7726_().m_214994_()).rivergence$planner();
        var c = new Planner.Column();
        var m = new BlockPos.MutableBlockPos();
        int[] r = new int[4];
        for (int x = sp.x - HALF; x < sp.x + HALF; x++)
            for (int z = sp.z - HALF; z < sp.z + HALF; z++) {
                // The plan is queried once per column, and that Column serves every y in the
                // column.
                pl.column(x, z, c, true);
                int top = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                // Scans from y 63 up to and including the MOTION_BLOCKING height.
                for (int y = 63; y <= top; y++) {
                    var f = lvl.m_6425_(m.m_122178_(x, y, z));
                    if (!f.m_205070_(net.minecraft.tags.FluidTags.f_13131_)) continue;
                    boolean floating = lvl.m_8055_(m.m_122178_(x, y - 1, z)).m_60795_();
                    if (floating) r[0]++;
                    if (!c.wet()) {
                        // A stray is water in a column the plan does not mark wet. Its details are
                        // printed for the 1st, 26th, 51st and later ones, since r[1] % 25 == 1.
                        r[1]++;
                        // every 25th stray: what the plan says about its column
                        if (r[1] % 25 == 1)
                            System.out.println(String.format(
                                "[probe]   stray %s %d,%d,%d %s  near %d edge %.1f width %.1f"
                                + " pool %s spring %.2f lake %.1f fill %s",
                                sp.name, x, y, z, f.m_76170_() ? "SRC" : "flow", c.nearLevel,
                                c.edge, c.nearWidth, c.pool == null ? "-" : String.valueOf(c.poolQ), c.springQ, c.lakeSd,
                                c.fill == Double.NEGATIVE_INFINITY ? "-" : (int) c.fill));
                    }
                    // Every water block found adds to exactly one of r[2] and r[3], so their sum
                    // is the total scanned.
                    if (f.m_76170_()) r[3]++; else r[2]++;
                    // a planned source next to flowing water the plan doesn't
                    // cover: list up to 20 per spot
                    if (c.wet() && leaks < 20 && y <= c.water && f.m_76170_()) {
                        for (var d : Direction.Plane.HORIZONTAL) {
                            var q = new BlockPos(x, y, z).m_121945_(d);
                            if (!lvl.m_6425_(q).m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                                || lvl.m_6425_(q).m_76170_()) continue;
                            var o = new Planner.Column();
                            pl.column(q.m_123341_(), q.m_123343_(), o, true);
                            if (o.wet()) continue;
                            leaks++;
                            System.out.println(String.format(
                                "[probe]   leak %s %d,%d,%d -> %s  water %d ch %s dist %.1f hw %.1f pool %s lake %s" +
                                "  | out: edge %.1f pool %s ground %s",
                                sp.name, x, y, z, d, c.water, c.channel, c.dist, c.hw,
                                c.pool == null ? "-" : String.format("%.2f lip%.1f lvl%d", c.poolQ, c.pool.lip, c.pool.level), c.lake,
                                o.edge, o.pool == null ? "-" : String.format("%.2f", o.poolQ),
                                lvl.m_8055_(q.m_7495_()).m_60734_().m_49954_().getString()));
                            break;
                        }
                    }
                }
            }
        // Resetting here gives the next spot its own allowance of 20 leak lines.
        leaks = 0;
        return r;
    }

    /** two isometric views of the spot side by side, and the top-down map
     * to their right */
    private static BufferedImage render(ServerLevel lvl, Spot sp) {
        int W = 80;
        // lo and hi start at extremes and are then narrowed by the MOTION_BLOCKING heights of the
        // 80x80 columns.
        int lo = 400, hi = -100;
        for (int x = sp.x - HALF; x < sp.x + HALF; x++)
            for (int z = sp.z - HALF; z < sp.z + HALF; z++) {
                int h = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                lo = Math.min(lo, h); hi = Math.max(hi, h);
            }
        // Six blocks below the lowest surface are included, but never below the level's m_141937_
        // value.
        lo = Math.max(lvl.m_141937_(), lo - 6);
        int range = hi - lo + 2;
        // For example, lo = 58 and hi = 90 give range = 34, so ih = 480 + 204 + 20 = 704. The next
        // line raises that to 80*8 + 560 = 1200, and the image is 960*2 + 20 + 640 = 2580 pixels
        // wide.
        int iw = 2 * W * S, ih = W * S + range * S + 20;
        // the plan map to the right of the two views
        int ms = 8;
        ih = Math.max(ih, W * ms + 560);
        BufferedImage img = new BufferedImage(iw * 2 + 20 + W * ms, Math.max(ih, W * ms + 30), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xBFD8F0)); g.fillRect(0, 0, img.getWidth(), img.getHeight());
        // hard pixel edges
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        for (int view = 0; view < 2; view++) {
        // The projected x, (a-b)*S, runs from about -474 to +480, so the W*S offset keeps it on
        // the image. oy leaves range*S pixels above for the tallest columns; the second view
        // starts iw + 10 pixels further right.
        int ox = view * (iw + 10) + W * S, oy = range * S + 10;
        // hi + 1 is passed as the inclusive top y for the scan.
        draw(lvl, sp, g, view == 1, ox, oy, lo, hi + 1);
        }
        map(lvl, sp, g, iw * 2 + 20, 24, ms);
        g.setColor(Color.BLACK);
        g.drawString(sp.name + " @ " + sp.x + "," + sp.z + "  (left: from south-east, right: from north-west)", 6, 14);
        g.dispose();
        return img;
    }

    /** top-down map of the spot: ground shaded by height, water sources dark
     * and flowing water light, contour lines every 4 blocks, heights every 6
     * columns and the planned water's edge in red */
    private static void map(ServerLevel lvl, Spot sp, Graphics2D g, int ox, int oy, int ms) {
        int W = 80;
        var m = new BlockPos.MutableBlockPos();
        int[][] gh = new int[W][W];
        for (int a = 0; a < W; a++) for (int b = 0; b < W; b++) {
            int x = sp.x - HALF + a, z = sp.z - HALF + b;
            // Starting one below the heightmap value, the walk goes down past air and hidden
            // blocks to the first block that would be drawn. It stops at y 0 if none is found.
            int y = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            while (y > 0) {
                var s = lvl.m_8055_(m.m_122178_(x, y, z));
                if (!s.m_60795_() && !hidden(s)) break;
                y--;
            }
            gh[a][b] = y;
            var st = lvl.m_8055_(m.m_122178_(x, y, z));
            var f = st.m_60819_();
            // Grey cycles every 32 blocks: y = 70 gives 60 + 6*5 = 90, shown as (90,110,90), while
            // y = 95 gives 215.
            int g0 = 60 + Math.floorMod(y, 32) * 5;
            Color c = f.m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                ? (f.m_76170_() ? new Color(0x2F5FD0) : new Color(0x7FB8FF))
                : new Color(g0, Math.min(255, g0 + 20), g0);
            g.setColor(c);
            g.fillRect(ox + a * ms, oy + b * ms, ms, ms);
        }
        g.setColor(new Color(0, 0, 0, 90));
        for (int a = 0; a < W; a++) for (int b = 0; b < W; b++) {
            // A contour edge is drawn between two neighbouring columns whose y/4 bands differ, on
            // the boundary shared by their cells.
            if (a + 1 < W && gh[a][b] / 4 != gh[a + 1][b] / 4) g.drawLine(ox + (a + 1) * ms, oy + b * ms, ox + (a + 1) * ms, oy + (b + 1) * ms);
            if (b + 1 < W && gh[a][b] / 4 != gh[a][b + 1] / 4) g.drawLine(ox + a * ms, oy + (b + 1) * ms, ox + (a + 1) * ms, oy + (b + 1) * ms);
        }
        g.setFont(new Font("SansSerif", Font.PLAIN, 8));
        g.setColor(Color.BLACK);
        // height labels every 6 columns
        for (int a = 0; a < W; a += 6) for (int b = 0; b < W; b += 6)
            g.drawString(String.valueOf(gh[a][b]), ox + a * ms, oy + b * ms + 8);
        g.drawString("N up, x right; red: planned water's edge", ox, oy - 4);
        // our planned water's footprint
        var pl = ((RiverAccess) lvl.m_7726_().m_214994_()).rivergence$planner();
        var c = new Planner.Column();
        boolean[][] wet = new boolean[W][W];
        for (int a = 0; a < W; a++) for (int b = 0; b < W; b++) {
            // sp.x - HALF is the same grid as gh, so the red edges line up with the
            // shaded cells.
            pl.column(sp.x - HALF + a, sp.z - HALF + b, c, true);
            wet[a][b] = c.wet();
        }
        g.setColor(java.awt.Color.RED);
        for (int a = 0; a < W; a++) for (int b = 0; b < W; b++) {
            // Red lines fall between neighbours whose planned wet flags differ, so they outline
            // the plan's footprint over the real water colours.
            if (a + 1 < W && wet[a][b] != wet[a + 1][b]) g.drawLine(ox + (a + 1) * ms, oy + b * ms, ox + (a + 1) * ms, oy + (b + 1) * ms);
            if (b + 1 < W && wet[a][b] != wet[a][b + 1]) g.drawLine(ox + a * ms, oy + (b + 1) * ms, ox + (a + 1) * ms, oy + (b + 1) * ms);
        }
    }

    private static void draw(ServerLevel lvl, Spot sp, Graphics2D g, boolean mirrored, int ox, int oy, int lo, int hi) {
        int W = 80;
        var m = new BlockPos.MutableBlockPos();
        // painter's order: ascending a+b is back-to-front for this projection
        for (int u = 0; u <= 2 * (W - 1); u++)
            for (int v = Math.max(0, u - (W - 1)); v <= Math.min(W - 1, u); v++) {
                int a = v, b = u - v;
                // Mirroring reverses both a and b, so the second view is seen from the opposite
                // corner while the same painter's order still runs back to front.
                int x = mirrored ? sp.x + HALF - 1 - a : sp.x - HALF + a;
                int z = mirrored ? sp.z + HALF - 1 - b : sp.z - HALF + b;
                for (int y = lo; y <= hi; y++) {
                    var st = lvl.m_8055_(m.m_122178_(x, y, z));
                    var f = st.m_60819_();
                    boolean water = f.m_205070_(net.minecraft.tags.FluidTags.f_13131_);
                    if (st.m_60795_() || hidden(st)) continue;
                    // the faces towards the viewer: top, +a side and +b side
                    int ax = mirrored ? -1 : 1, bz = mirrored ? -1 : 1;
                    boolean top = see(lvl, m.m_122178_(x, y + 1, z), water);
                    // Faces on the outer edge of the square are always drawn, since the blocks
                    // beyond it lie outside the rendered area.
                    boolean sideA = a == W - 1 || see(lvl, m.m_122178_(x + ax, y, z), water);
                    boolean sideB = b == W - 1 || see(lvl, m.m_122178_(x, y, z + bz), water);
                    if (!(top || sideA || sideB)) continue;
                    // The three face checks re-pointed m at neighbours; it is set back to the
                    // block itself before the colour lookup reads it.
                    m.m_122178_(x, y, z);
                    int rgb;
                    int alpha = 0xFF;
                    if (water) {
                        rgb = f.m_76170_() ? 0x2F5FD0 : 0x6FA8FF;
                        // Alpha 0xAA makes water translucent over the faces already painted behind
                        // it.
                        alpha = 0xAA;
                    } else {
                        rgb = st.m_284242_(lvl, m).f_283871_;
                        if (rgb == 0) rgb = 0x808080; // no map colour: grey
                    }
                    double lx = a, lz = b, ly = y - lo;
                    // each visible face, the two sides shaded darker
                    if (top) poly(g, ox, oy, lx, lz, ly, 0, new Color(rgb), 1.0, alpha);
                    if (sideA) poly(g, ox, oy, lx, lz, ly, 1, new Color(rgb), 0.78, alpha);
                    if (sideB) poly(g, ox, oy, lx, lz, ly, 2, new Color(rgb), 0.62, alpha);
                }
            }
    }

    private static boolean hidden(BlockState st) {
        // Blocks hidden here are skipped by both the map's ground search and the isometric draw,
        // and see treats them as transparent. Leaves are decided by two of their properties, and
        // the tag that the plant scan uses for logs is hidden too.
        if (st.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_)) return false; // water is always drawn
        if (st.m_204336_(net.minecraft.tags.BlockTags.f_13035_))
            return st.m_61143_(net.minecraft.world.level.block.LeavesBlock.f_221367_) ? false
                : !st.m_61143_(net.minecraft.world.level.block.LeavesBlock.f_54419_);
        if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_50034_) ||
            st.m_60713_(net.minecraft.world.level.block.Blocks.f_50359_) ||
            st.m_204336_(net.minecraft.tags.BlockTags.f_13041_) ||
            st.m_60713_(net.minecraft.world.level.block.Blocks.f_50125_))
            return true;
        return st.m_204336_(net.minecraft.tags.BlockTags.f_13106_) || st.m_60795_();
    }

    /** whether a face towards p shows: always past air or hidden blocks; a
     * water face only past non-water that doesn't occlude, any other face
     * past water or a block that doesn't occlude */
    private static boolean see(ServerLevel lvl, BlockPos p, boolean selfWater) {
        var st = lvl.m_8055_(p);
        // Water faces next to water are never shown, so a body of water draws only its outer skin.
        if (st.m_60795_() || hidden(st)) return true;
        boolean w = st.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_);
        if (selfWater) return !w && !st.m_60815_();
        return w || !st.m_60815_();
    }

    private static void poly(Graphics2D g, int ox, int oy, double a, double b, double h,
                              int face, Color c, double shade, int alpha) {
        double[][] p3;
        // Face 0 is the top at height h+1, face 1 the side plane at a+1, and face 2 the side plane
        // at b+1; these are the three faces the projection turns toward the viewer.
        if (face == 0) p3 = new double[][]{{a, h + 1, b}, {a + 1, h + 1, b}, {a + 1, h + 1, b + 1}, {a, h + 1, b + 1}};
        else if (face == 1) p3 = new double[][]{{a + 1, h, b}, {a + 1, h + 1, b}, {a + 1, h + 1, b + 1}, {a + 1, h, b + 1}};
        else p3 = new double[][]{{a, h, b + 1}, {a + 1, h, b + 1}, {a + 1, h + 1, b + 1}, {a, h + 1, b + 1}};
        int[] px = new int[4], py = new int[4];
        for (int i = 0; i < 4; i++) {
            // Screen x is (a-b)*S and screen y is (a+b)*S/2 - height*S. For example, the corner
            // (1, 3, 0) with S = 6 lands at ox+6, oy+3-18 = oy-15.
            px[i] = ox + (int) Math.round((p3[i][0] - p3[i][2]) * S);
            py[i] = oy + (int) Math.round((p3[i][0] + p3[i][2]) * S / 2.0 - p3[i][1] * S);
        }
        // Shade scales each colour channel down, for example 0.62 darkens the b side most, while
        // the given alpha passes through unchanged.
        g.setColor(new Color((int) (c.getRed() * shade), (int) (c.getGreen() * shade), (int) (c.getBlue() * shade), alpha));
        g.fillPolygon(px, py, 4);
    }
}
