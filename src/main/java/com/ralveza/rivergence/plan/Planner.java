package com.ralveza.rivergence.plan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The chunk-independent "big picture", turned fast enough to consult per column. Water is
 * planned in {@link RegionPlan}s (2048-block tiles built off-thread by whichever caller
 * asks first) and read per column after locating the candidate features in the plan's
 * spatial index.
 */
public final class Planner {
    // Region planning is heavy: bounded to two low-priority daemon threads.
    private static final java.util.concurrent.ExecutorService REGIONS =
        java.util.concurrent.Executors.newFixedThreadPool(2, r -> {
            // Daemon threads cannot keep the JVM alive, so a build still queued at shutdown is
            // simply abandoned.
            Thread t = new Thread(r, "Rivergence planner");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        });

    // Pool handed to every RegionPlan for its sampling work.
    private static final java.util.concurrent.ForkJoinPool SAMPLERS =
        new java.util.concurrent.ForkJoinPool(Math.max(2,
            Runtime.getRuntime().availableProcessors() - 1));

    // Regions kept in memory per planner; beyond this the least recently used plan is dropped.
    private static final int KEEP = 24;
    private final net.minecraft.world.level.levelgen.RandomState rs;
    // Height cache shared by every region plan of this planner.
    private final HeightCache heights = new HeightCache();

    // Biome source used to classify columns; set by the first caller. While it is null,
    // biomeFlags reads 0 and the canal pass is skipped.
    private volatile net.minecraft.world.level.biome.BiomeSource biomes;
    public void useBiomes(net.minecraft.world.level.biome.BiomeSource b) {
        if (biomes == null) biomes = b;
    }

    /** Biome class at a quart position: 0 = none/unknown, 1 and 2 = the first two tag
     *  classes, 4 = swamp, 8 = hot/dry land, 16 = the remaining land class. */
    private int biomeFlags(int qx, int qz) {
        net.minecraft.world.level.biome.BiomeSource b = biomes;
        if (b == null) return 0;
        // Checks run in order and the first match wins. A biome carrying several of these tags
        // gets only the earliest flag, so swamp outranks dry land, and the values are never
        // combined.
        var h = b.m_203407_(qx, 16, qz, rs.m_224579_());
        if (h.m_203656_(net.minecraft.tags.BiomeTags.f_207605_)) return 1;
        if (h.m_203656_(net.minecraft.tags.BiomeTags.f_207603_)) return 2;
        if (h.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SWAMP)) return 4;
        // Dry lands: deserts, the dry tag below, and sandy biomes that are also hot.
        boolean hot = h.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_DESERT)
            || h.m_203656_(net.minecraft.tags.BiomeTags.f_207607_)
            || (h.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SANDY)
            && h.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_HOT));
        if (hot) return 8;
        if ((h.m_203656_(net.minecraft.tags.BiomeTags.f_207611_)
            || h.m_203656_(net.minecraft.tags.BiomeTags.f_207609_))
            && !h.m_203656_(net.minecraft.tags.BiomeTags.f_207610_)) return 16;
        return 0;
    }

    // LRU in access order, capped at KEEP entries.
    private final Map<Long, CompletableFuture<RegionPlan>> plans =
        new LinkedHashMap<>(32, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, CompletableFuture<RegionPlan>> e) {
                // Eviction only removes the future from the map. A build already running still
                // finishes, and a later request for that region starts a fresh build.
                return size() > KEEP;
            }
        };

    // The world seed; null until useSeed is called, which disables the canal pass.
    private volatile Long seed;
    // Sea level.
    static final int SEA_LEVEL = 62;
    private final int minY, maxY;

    public Planner(net.minecraft.world.level.levelgen.RandomState rs, int minY, int maxY) {
        this.rs = rs;
        this.minY = minY;
        this.maxY = maxY;
    }

    /** Seed the planner with the world's seed. */
    public void useSeed(long s) { seed = s; }

    /** Is there a cherry biome within 160 blocks of (x,z)? Probes a 32-block grid at
     *  three quart heights. */
    private boolean cherryNear(int x, int z) {
        net.minecraft.world.level.biome.BiomeSource b = biomes;
        if (b == null) return false;
        // An 11 by 11 grid (offsets -160, -128, … 160) at three heights: up to 363 biome lookups.
        // The loop stops at the first cherry hit.
        for (int dx = -160; dx <= 160; dx += 32)
            for (int dz = -160; dz <= 160; dz += 32)
                for (int qy : new int[]{17, 24, 32}) // quart Y
                    if (com.ralveza.rivergence.world.BiomeProfile.cherry(
                            b.m_203407_((x + dx) >> 2, qy, (z + dz) >> 2, rs.m_224579_())))
                        return true;
        return false;
    }

    /** Rice-paddy eligibility: a temperate biome with precipitation, outside the excluded
     *  tags and the mountain-like biome names. */
    private boolean riceLand(int x, int y, int z) {
        net.minecraft.world.level.biome.BiomeSource b = biomes;
        if (b == null) return false;
        // Probe the column's own height and a fixed low quart height; both must qualify.
        for (int qy : new int[]{y >> 2, 18}) {
            // Both the column's own quart height and quart 18 must pass every test below.
            // Temperature must lie in 0.5 to 1.0 inclusive.
            var h = b.m_203407_(x >> 2, qy, z >> 2, rs.m_224579_());
            if (h.m_203656_(net.minecraft.tags.BiomeTags.f_207603_)
                || h.m_203656_(net.minecraft.tags.BiomeTags.f_207605_)
                || h.m_203656_(net.minecraft.tags.BiomeTags.f_207604_)
                || h.m_203656_(net.minecraft.tags.BiomeTags.f_207607_)) return false;
            float t = h.m_203334_().m_47554_();
            if (!h.m_203334_().m_264473_() || t < 0.5f || t > 1.0f) return false;
            // Mountain-like biomes by name, on top of the tag filter.
            String id = h.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
            if (id.contains("peak") || id.contains("stony") || id.contains("windswept")
                || id.contains("slope") || id.contains("rock")) return false;
        }
        return true;
    }

    // The villageLand predicate the region plan's canal pass samples: biomes carrying
    // one of the village tags.
    private boolean villageLand(int x, int z) {
        net.minecraft.world.level.biome.BiomeSource b = biomes;
        if (b == null) return false;
        var h = b.m_203407_(x >> 2, 18, z >> 2, rs.m_224579_()); // quart coords
        return h.m_203656_(net.minecraft.tags.BiomeTags.f_207591_)
            || h.m_203656_(net.minecraft.tags.BiomeTags.f_207590_)
            || h.m_203656_(net.minecraft.tags.BiomeTags.f_207592_)
            || h.m_203656_(net.minecraft.tags.BiomeTags.f_207593_)
            || h.m_203656_(net.minecraft.tags.BiomeTags.f_207594_);
    }

    // The plan future of a region, starting its build on the planner threads if needed.
    // A failed build completes with null.
    private CompletableFuture<RegionPlan> future(int rx, int rz) {
        long k = RegionPlan.key(rx, rz);
        // An access-ordered LinkedHashMap reorders entries on every get, so lookups also change
        // the map and must hold the lock.
        synchronized (plans) {
            return plans.computeIfAbsent(k, ignored ->
                CompletableFuture.<RegionPlan>supplyAsync(() -> {
                    try {
                        // Biomes and seed are read when the build runs, not when it is requested.
                        // A plan built before useBiomes or useSeed stays without biome flags or
                        // canals for as long as it is cached.
                        RegionPlan p = new RegionPlan(rx, rz,
                            () -> new FastHeights(rs, minY, maxY),
                            biomes == null ? null : this::biomeFlags, SAMPLERS, heights);
                        if (biomes != null && seed != null
                            && com.ralveza.rivergence.RivergenceConfig.canals())
                            p.canals(seed, this::villageLand, this::cherryNear, this::riceLand);
                        // The build catches every Throwable, so the future always completes
                        // normally and join never throws; the only failure signal is the null
                        // plan.
                        com.ralveza.rivergence.Rivergence.LOGGER.debug("Planned the water of region {},{} in {} ms ({} channels, {} lakes)",
                            rx, rz, p.nanos / 1_000_000, p.segments.size(), p.lakes.size());
                        return p;
                    } catch (Throwable t) {
                        com.ralveza.rivergence.Rivergence.LOGGER.error("Couldn't plan the water of region {},{}", rx, rz, t);
                        return null; // columns of this region get no planned water
                    }
                }, REGIONS));
        }
    }

    /** Does any planned feature reach the centre of this chunk? Waits for the region plan. */
    public boolean mayHaveWater(int cx, int cz) {
        int x = (cx << 4) + 8, z = (cz << 4) + 8;
        // The centre of the chunk: for cx = 3, x = 56.
        RegionPlan p = region(x, z, true);
        if (p == null) return false;
        if (p.segmentsAt(x, z).length + p.lakesAt(x, z).length + p.poolsAt(x, z).length
            + p.springsAt(x, z).length + p.beaversAt(x, z).length + p.oasesAt(x, z).length
            + p.baysAt(x, z).length + p.deltasAt(x, z).length + p.wallsAt(x, z).length
            + p.canalsAt(x, z).length + p.terracesAt(x, z).length > 0) return true;
        // Wetlands are sampled directly: the centre and eight points 8 blocks around it.
        for (int dx = -8; dx <= 8; dx += 8) {
            // dx and dz take -8, 0 and 8, giving nine samples in all.
            for (int dz = -8; dz <= 8; dz += 8) {
                if (p.wetlandAt(x + dx, z + dz) != null) return true;
            }
        }
        return false;
    }

    /** The plan covering (x,z). Neighbouring regions within 512 blocks of the edge are
     *  queued too. Without {@code wait}, returns null while the plan is still building. */
    public RegionPlan region(int x, int z, boolean wait) {
        int rx = x >> RegionPlan.SHIFT, rz = z >> RegionPlan.SHIFT;
        CompletableFuture<RegionPlan> f = future(rx, rz);
        // Only prefetch adjacent regions, not diagonal ones.
        int ox = x - (rx << RegionPlan.SHIFT), oz = z - (rz << RegionPlan.SHIFT), near = 512;
        // The shift floors, so ox and oz always lie in 0..2047, also for negatives: x = -1 gives
        // rx = -1 and ox = 2047, which queues region rx + 1.
        if (ox < near) future(rx - 1, rz); else if (ox >= RegionPlan.SIZE - near) future(rx + 1, rz);
        if (oz < near) future(rx, rz - 1); else if (oz >= RegionPlan.SIZE - near) future(rx, rz + 1);
        if (!wait && !f.isDone()) return null;
        // Joining a plan that is already built returns at once; otherwise this blocks the caller
        // until the build ends.
        return f.join();
    }

    /** Fill the column's output; it is reset first. */
    public void column(int x, int z, Column out, boolean wait) {
        out.reset(x, z);
        // Excluded columns keep the reset values: dry, no plan, infinite carve.
        if (excluded(x, z)) return; // a foreign generator owns this column
        RegionPlan p = region(x, z, wait);
        if (p == null) return;
        out.plan = p;
        double px = x + 0.5, pz = z + 0.5;

        if (com.ralveza.rivergence.RivergenceConfig.replaceVanillaRivers()) {
        double v = p.fillAt(px, pz);
        if (!Double.isNaN(v)) {
            // At 63 and above, about a third of the columns (value noise at ~19 blocks)
            // fill one block higher.
            double dn = valueNoise(x / 19.0, z / 19.0, 31);
            // Example: v = 63.0 with dn = 0.4 gives a fill of 64. Below 63 the plan value is used
            // unchanged.
            out.fill = v + ((v >= 63.0 && dn > 0.25) ? 1 : 0);
        }
        }

        // Nearest centerline of each candidate segment.
        double best = Double.MAX_VALUE;
        for (int si : p.segmentsAt(x, z)) {
            RegionPlan.Segment s = p.segments.get(si);
            if (x < s.minX || x > s.maxX || z < s.minZ || z > s.maxZ) continue;
            double bd = Double.MAX_VALUE, bl = 0, bw = s.hw, bu = 0;
            for (int i = 0; i + 1 < s.x.length; i++) {
                double ax = s.x[i], az = s.z[i];
                double dx = s.x[i + 1] - ax, dz = s.z[i + 1] - az;
                double l2 = dx * dx + dz * dz;
                // Projection onto the node pair. The 1e-9 guard keeps a zero-length step from
                // dividing by zero, and the clamp to 0..1 keeps the nearest point on the step.
                double t = l2 < 1e-9 ? 0 : ((px - ax) * dx + (pz - az) * dz) / l2;
                t = t < 0 ? 0 : (t > 1 ? 1 : t);
                double ex = ax + dx * t - px, ez = az + dz * t - pz;
                double dd = ex * ex + ez * ez;
                if (dd < bd) {
                    // The level is taken from whichever node is nearer, not interpolated, so
                    // levels change in whole steps at mid-segment.
                    bd = dd; bl = t < 0.5 ? s.level[i] : s.level[i + 1];
                    // The half-width interpolates between the nodes.
                    bw = s.w[i] + (s.w[i + 1] - s.w[i]) * t;
                    // Clamped at node 0, so the first three steps use the source level.
                    bu = s.level[Math.max(0, i - 3)]; // level three nodes upstream
                    // Drop of two or more: narrow the channel to the lip half-width.
                    if (s.level[i] - s.level[i + 1] >= 2f)
                        bw = Math.min(bw, RegionPlan.lipHalf((float) bw));
                }
            }
            double dist = Math.sqrt(bd);
            // The bank term is the gap past the bank line, not the raw distance: dist = 5 with bw
            // = 3 gives t = 2.
            double t = dist - bw; // <0 inside the corridor, >0 past the bank
            if (t > RegionPlan.REACH) continue; // too far from this segment to matter
            double lv = Math.floor(bl);
            // Depth scales with width: shallow at the banks, deepest in the middle.
            double depth = Math.min(8.0, 1.0 + 0.35 * bw);
            // Outside the corridor the banks rise from the higher of the local and upstream levels.
            double bank = Math.max(lv, Math.floor(bu));
            // Inside, the bed is a parabola: lv - depth at the centreline, rising to lv at the
            // bank. For bw = 4, depth = 2.4. Outside, with bank = 64 and t = 2, the ceiling is 64
            // + 1.8 + 0.24 = 66.04.
            double top = t < 0 ? lv - depth * (1 - dist / bw * (dist / bw)) : bank + 0.9 * t + 0.06 * t * t;
            out.carve = Math.min(out.carve, top);
            if (t < 0) out.bed = Math.min(out.bed, top); // channel columns hold liquid
            if (t < out.edge) { out.edge = (float) t; out.nearLevel = (int) lv; out.nearWidth = (float) bw; }
            // Among the channels containing this column, the one with the smallest
            // relative distance owns the water.
            if (t < 0 && dist / bw < best) {
                // Comparing dist / bw rather than dist lets a wide channel keep columns that sit
                // closer to a narrow one's centreline in absolute terms.
                best = dist / bw;
                out.water = (int) lv; out.channel = true; out.hw = (float) bw; out.dist = (float) dist;
            }
        }

        // Order matters from here on. Pools read out.channel from the segment pass, beaver rims
        // read pool and lake claims, terraces and canal shoulders skip columns that are already
        // wet, and walls clear the water.
        for (int si : p.springsAt(x, z)) spring(p.springs.get(si), x, z, out);
        for (int pi : p.poolsAt(x, z)) pool(p.pools.get(pi), x, z, out);
        for (int di : p.deltasAt(x, z)) delta(p.deltas.get(di), x, z, out);
        for (int bi : p.baysAt(x, z)) bay(p.bays.get(bi), x, z, out);
        for (int ci : p.canalsAt(x, z)) canal(p.canals.get(ci), x, z, out);
        for (int ti : p.terracesAt(x, z)) terrace(p.terraces.get(ti), p, x, z, out);
        for (int oi : p.oasesAt(x, z)) oasis(p.oases.get(oi), x, z, out);
        for (int bi : p.beaversAt(x, z)) beaverPond(p.beaverPonds.get(bi), x, z, out);
        // Walls come last among the features and dry the column.
        for (int wi : p.wallsAt(x, z)) wall(p.walls.get(wi), x, z, out);
        // Wetland: only dry columns more than 1.5 blocks from any bank qualify.
        if (!out.wet() && out.edge > 1.5) {
            // Wetland runs only after every point feature, so any water they set keeps priority.
            double[] wl = p.wetlandAt(px, pz);
            if (wl != null) {
                double hEst = p.heightAt(px, pz);
                // Strength fades out as the estimated height rises from 2 to 5 blocks
                // above the wetland level.
                double m = wl[1] * Math.max(0.0, Math.min(1.0, (wl[0] + 5.0 - hEst) / 3.0));
                // Example: hEst = wl[0] + 2 gives a full factor of 1, wl[0] + 5 gives 0. Water can
                // only appear where hEst is at most wl[0] + 2.5.
                if (m > 0.0) wetland((int) wl[0], m, hEst <= wl[0] + 2.5, x, z, out);
            }
        }
        // Lakes run after walls. A wall column takes no lake water, but lake bank distance and
        // lakeSd are still recorded.
        for (int li : p.lakesAt(x, z)) {
            RegionPlan.Lake l = p.lakes.get(li);
            double sd = l.sd(px, pz);
            out.lakeSd = (float) Math.max(out.lakeSd, sd);
            // The lake edge counts as a bank too.
            if (-sd < out.edge) { out.edge = (float) -sd; out.nearLevel = l.level; out.nearWidth = 30f; }
            if (sd > 0 && out.wall == null) {
                out.water = l.level; out.lake = true;
                // Bed deepens away from the shore up to the lake depth, with up to
                // 0.6 of position-hashed jitter.
                double wob = RegionPlan.jit(x >> 2, z >> 2, 7) * 0.6;
                // Example: l.depth = 6 and sd = 10 give a bed 3.8 below the level before jitter.
                // The depth cap is reached at sd = (depth - 0.8) / 0.3.
                double bed = l.level - Math.min(l.depth, 0.8 + sd * 0.3) + wob;
                out.carve = Math.min(out.carve, bed);
                out.bed = Math.min(out.bed, bed);
            }
        }
    }

    private static void spring(RegionPlan.Spring s, int x, int z, Column out) {
        double dx = x + 0.5 - s.x, dz = z + 0.5 - s.z;
        double d = Math.hypot(dx, dz);
        // Lobed boundary instead of a disk; distance is normalized to it.
        double a = Math.atan2(dz, dx);
        // The two sine terms sum to at most 0.34, so shape stays within 0.66..1.34 and never
        // reaches zero.
        double shape = 1.0 + 0.22 * Math.sin(3.0 * a + s.seed % 7L)
            + 0.12 * Math.sin(5.0 * a + s.seed % 11L);
        double q = d / (s.r * shape);
        // springQ resets to 9, so only the spring with the smallest normalized distance writes
        // this column. A later, farther spring leaves it untouched.
        if (q >= 1.9 || q >= out.springQ) return; out.springQ = (float) q; out.spring = s;
        // Alignment with the spring's outflow direction.
        double toward = d < 1e-6 ? 1.0 : (dx * s.dx + dz * s.dz) / d;
        // A column exactly at the centre has no direction; it counts as fully aligned instead of
        // dividing by zero.
        int L = s.level;
        if (q < 1.0) {
            // Wet core plus noisy wet patches; the rest of the interior stays dry mud.
            double blot = valueNoise(x / 2.2 + (s.seed & 255L), z / 2.2, s.seed)
                + 0.5 * valueNoise(x / 1.3, z / 1.3 - (s.seed & 127L), s.seed + 1);
            boolean wet = q < 0.35 || blot > -0.1 - 0.35 * (1 - q);
            // Every column with q < 0.35 is wet. Dry interior columns sit at L, wet ones at L - 2
            // inside q 0.55 and at L - 1 beyond it.
            double bed = !wet ? L : q < 0.55 ? L - 2 : L - 1;
            out.carve = Math.min(out.carve, bed);
            out.raise = Math.max(out.raise, bed);
            if (wet) {
                // Keep the higher of an existing water level and the spring's.
                out.water = Math.max(out.water == Integer.MIN_VALUE ? L : out.water, L);
                out.bed = Math.min(out.bed, bed);
            }
        } else {
            // Apron: ground slopes up away from the spring; a rim off the outflow side,
            // a cut at L + 0.5 along it.
            out.carve = Math.min(out.carve, L + 1.5 + (q - 1.0) * 5.0);
            // Off the outflow side a rim at L + 1 holds the water in; along it, a cut at L + 0.5
            // lets it out.
            if (toward < 0.85 && q < 1.45) out.raise = Math.max(out.raise, L + 1);
            else if (toward >= 0.85) out.carve = Math.min(out.carve, L + 0.5);
        }
    }

    private static void pool(RegionPlan.Pool p, int x, int z, Column out) {
        double dx = x + 0.5 - p.x, dz = z + 0.5 - p.z;
        double d = Math.hypot(dx, dz);
        // Small azimuthal modes keep the pool from being a perfect circle.
        double a = Math.atan2(dz, dx);
        double shape = 1 + 0.15 * Math.sin(3 * a + p.level) + 0.08 * Math.sin(5 * a + p.x);
        double q = d / (p.r * shape);
        if (q >= 1.45) return;
        // The lip: channel columns ahead of the pool within the lip half-width.
        double along = dx * p.dx + dz * p.dz, lateral = Math.abs(dx * p.dz - dz * p.dx);
        // Depends on out.channel, which the segment pass sets earlier, so a lip opens only where a
        // channel already runs.
        boolean lip = along > 0 && lateral <= p.lip + 0.6 && out.channel;
        int L = p.level;
        if (q < 1.0) {
            // Deep in the centre, shallow at the margin, always at least a block of water.
            double bed = L - p.depth * (1 - q * q) - (q > 0.8 ? 0 : 0.5);
            // The cap guarantees at least one block of water. The centre bed is L - depth - 0.5,
            // and the extra 0.5 is dropped past q = 0.8.
            bed = Math.min(bed, L - 1);
            out.carve = Math.min(out.carve, bed);
            out.bed = Math.min(out.bed, bed);
            // Takes the column when no pool holds it yet, when the holding pool's poolQ is not
            // below 1 (or NaN), or when the water here is already at least L.
            if (out.pool == null || !(out.poolQ < 1f) || out.water >= L) {
                out.water = L; out.pool = p; out.poolQ = (float) q;
            }
            // Cancels any raise from springs so the ground is not pushed up through the pool.
            out.raise = Double.NEGATIVE_INFINITY;
        } else if (lip) {
            // Exit cut through the rim.
            out.carve = Math.min(out.carve, L - 1);
        } else if (out.poolQ >= 1f && !out.lake && (!out.channel || out.water < L)) {
            // Rim: L+1 close to the pool, stepping down to L and L-1 further out.
            double rim = q < 1.15 ? L + 1 : (q < 1.3 ? L : L - 1);
            // The rim applies only where no pool interior or lake claims the column, and no
            // channel at or above L runs through it.
            out.raise = Math.max(out.raise, rim);
            // Keep at least one block of air above the pool level.
            out.carve = Math.max(out.carve, L + 1);
            // Using max lifts the ceiling, undoing deeper cuts from earlier features so the rim
            // holds water.
            out.pool = p;
            out.poolQ = (float) Math.min(out.poolQ, q);
            // A lower water level here would leak past the rim: dry the column.
            if (out.water != Integer.MIN_VALUE && out.water < L) out.water = Integer.MIN_VALUE;
        }
    }

    private static void delta(RegionPlan.Delta f, int x, int z, Column out) {
        double dx = x + 0.5 - f.x, dz = z + 0.5 - f.z;
        double d = Math.hypot(dx, dz);
        // Beyond the fan's footprint: skip before computing any noise.
        if (d > f.r + 4f) return;
        double along = dx * f.dx + dz * f.dz, across = Math.abs(dx * f.dz - dz * f.dx);
        double ang = Math.atan2(across, along);
        // Allow a small margin behind the mouth.
        if (along < -6) return;
        // Rises begin at 75% of the spread angle and at 92% of the radius. At d = r the radial
        // term is 0.96, giving a rise of 5.76.
        double edgeA = Math.max(0, ang / f.spread - 0.75) * 4 + Math.max(0, d / f.r - 0.92) * 12;
        double back = Math.max(0, -along) * 1.2; // rise behind the mouth
        double rise = edgeA * 6 + back;
        // Islets: noise lifts some columns one block above the fan surface.
        double islet = valueNoise(x / 9.0, z / 9.0, 51) > 0.25 ? 1 : 0;
        // The fan surface sits one above sea level, 63, before islets and rises.
        double top = 63.0 + islet + rise;
        if (top < out.carve) out.carve = top;
        if (rise < 3) out.delta = true;
    }

    /** Wetland at level W with strength m: shallow water in low, noisy patches, the rest
     *  of the ground raised to W + 1. */
    private static void wetland(int W, double m, boolean low, int x, int z, Column out) {
        // m ≤ 0.35 leaves the column untouched. Example: m = 0.55 gives t = 0.5.
        double t = Math.min(1, (m - 0.35) / 0.40); // 0 fringe … 1 deep
        if (t <= 0) return;
        // Blotchy wet/dry split; the wet share grows with t.
        double blot = valueNoise(x / 5.5, z / 5.5, 71)
            + 0.55 * valueNoise(x / 2.3, z / 2.3, 72);
        // The wet threshold falls from 0.55 at t = 0 to -0.2 at t = 1. Columns that are not low
        // are never wet.
        boolean wet = low && blot > 0.55 - t * 0.75;
        out.wetland = true; out.wetlandLevel = W;
        if (wet) {
            double bed = W - 1 - (blot > 0.90 ? 1 : 0);
            out.carve = Math.min(out.carve, bed); out.bed = Math.min(out.bed, bed);
            out.water = W;
        } else {
            out.raise = Math.max(out.raise, W + 1);
        }
    }

    /** Oasis: a lobed basin of water with a rising apron around it. */
    private static void oasis(RegionPlan.Oasis o, int x, int z, Column out) {
        double dx = x + 0.5 - o.x, dz = z + 0.5 - o.z;
        double d = Math.hypot(dx, dz);
        // Lobed boundary; distance is normalized to it.
        double a = Math.atan2(dz, dx);
        double shape = 1 + 0.20 * Math.sin(2 * a + o.seed % 7)
            + 0.12 * Math.sin(5 * a + o.seed % 13);
        double q = d / (o.r * shape);
        // The apron reaches q = 2.4, where the ceiling is L + 7.3. Only the nearest oasis by
        // normalized distance writes the column.
        if (q >= 2.4 || q >= out.oasisQ) return;
        out.oasis = o; out.oasisQ = (float) q;
        int L = o.level;
        if (q < 1.0) {
            // Deepest in the centre; noise breaks up the contours.
            double bed = Math.min(L - 1, L - o.depth * (1 - q * q)
                + valueNoise(x / 3.0, z / 3.0, 33) * 0.6);
            out.carve = Math.min(out.carve, bed); out.bed = Math.min(out.bed, bed);
            out.water = L;
        } else {
            out.carve = Math.min(out.carve, L + 1 + (q - 1.0) * 4.5);
            if (q < 1.35) out.raise = Math.max(out.raise, L + 1);
        }
    }

    /** Wall: a dry column within the wall's half-width of its segment; near the notch
     *  point the top drops to the notch height. */
    private static void wall(RegionPlan.Wall w, int x, int z, Column out) {
        double px = x + 0.5, pz = z + 0.5;
        double dx = w.bx - w.ax, dz = w.bz - w.az;
        double l2 = dx * dx + dz * dz;
        double t = l2 < 1e-9 ? 0 : ((px - w.ax) * dx + (pz - w.az) * dz) / l2;
        // A 2% tolerance past each end, then clamped, gives the wall a small rounded cap.
        if (t < -0.02 || t > 1.02) return;
        t = Math.max(0, Math.min(1, t));
        double ex = w.ax + dx * t - px, ez = w.az + dz * t - pz;
        double d = Math.hypot(ex, ez);
        if (d > w.half) return;
        double notch = Math.hypot(px - w.nx, pz - w.nz);
        out.wall = w;
        out.wallBase = w.base;
        out.wallTop = notch < w.notchHalf ? w.notchTop : w.top;
        out.wallNotch = notch < w.notchHalf;
        // Walls run after every water feature, so this dries whatever they set. The later lake
        // pass also checks wall.
        out.water = Integer.MIN_VALUE; out.channel = false; out.lake = false;
    }

    /** Bay: an elongated basin at sea level behind the mouth, with sloping ground around it. */
    private static void bay(RegionPlan.Bay b, int x, int z, Column out) {
        double dx = x + 0.5 - b.x, dz = z + 0.5 - b.z;
        double along = dx * b.ax + dz * b.az, across = dx * b.az - dz * b.ax;
        // Far seaward of the mouth the bay adds nothing.
        if (along > b.ra * 2.4) return;
        // Noise wobbles the basin outline.
        double wob = 1.0 + 0.12 * valueNoise(x / 9.0, z / 9.0, 71);
        // Seaward of the mouth, qa is 0, so only the across distance counts there.
        double qa = along < 0 ? -along / b.ra : 0.0; // depth measured upstream of the mouth
        double q = Math.hypot(qa, across / b.rb) / wob;
        if (q >= 1.5) return;
        if (q < 1.0) {
            double toMouth = Math.max(0.0, Math.min(1.0, along / b.ra + 0.6));
            // The cap at 61 keeps at least one block of water under sea level. Deepest is at q = 0
            // toward the mouth, 62 - depth - 0.5.
            double top = Math.min(61.0, SEA_LEVEL - b.depth * (1 - q * q) * (0.55 + 0.45 * toMouth) - 0.5);
            out.carve = Math.min(out.carve, top);
            out.bed = Math.min(out.bed, top);
            // Takes dry columns, or water lower than sea level, and clears the channel and lake
            // flags for them.
            if (!out.wet() || out.water < SEA_LEVEL) {
                out.water = SEA_LEVEL; out.channel = false; out.lake = false;
            }
            out.bay = true;
        } else {
            // The apron climbs from 62.6 at q = 1 to 67.1 at q = 1.5.
            out.carve = Math.min(out.carve, 62.6 + (q - 1.0) / 0.5 * 4.5);
        }
        out.bayQ = (float) Math.min(out.bayQ, q);
    }

    private static void terrace(RegionPlan.Terrace t, RegionPlan p, int x, int z, Column out) {
        if (out.wet()) return; // wet columns keep their water
        double dx = x + 0.5 - t.x, dz = z + 0.5 - t.z;
        double wob = 1 + 0.15 * valueNoise(x / 13.0, z / 13.0, t.seed);
        double q = Math.hypot(dx, dz) / (t.r * wob);
        if (q >= 1.0) return;
        double along = dx * t.ax + dz * t.az;
        double across = dx * t.az - dz * t.ax;
        along += valueNoise(across / 16.0, 0.5, t.seed + 5) * 3.0;
        // The edge array holds one more entry than level; step k spans edge[k] to edge[k+1]. A
        // position outside all steps leaves the column alone.
        int n = -1;
        for (int k = 0; k < t.level.length; k++)
            if (along >= t.edge[k] && along < t.edge[k + 1]) { n = k; break; }
        if (n < 0) return;
        int L = t.level[n];
        // Steps above the terrace's top level are skipped.
        if (L > t.top) return;
        out.terrace = true;
        // Bunds take the last block before each step's downhill edge and the outer ring past q =
        // 0.88.
        if (along >= t.edge[n + 1] - 1.0f || q > 0.88) {
            // Bund at the step's downhill edge and the outer rim: dry ground at L.
            out.carve = Math.min(out.carve, L); // bund surface
            out.raise = Math.max(out.raise, L); // and up to it
            out.terraceTop = Math.max(out.terraceTop, L);
        } else {
            // Paddy: bed at L - 1 holding water at L.
            out.carve = Math.min(out.carve, L - 1);
            out.bed = Math.min(out.bed, L - 1);
            out.raise = Math.max(out.raise, L - 1);
            out.water = L; out.paddy = true;
            out.terraceTop = Math.max(out.terraceTop, L - 1);
        }
    }

    /** Straight canal: water in the centre and the columns next to it, a shoulder at the
     *  canal level, and ground sloping up beyond it. */
    private static void canal(RegionPlan.Canal k, int x, int z, Column out) {
        int along = k.alongX ? x : z;
        int a0 = k.alongX ? k.x0 : k.z0, a1 = k.alongX ? k.x1 : k.z1;
        int perpC = k.alongX ? k.z0 : k.x0;
        int perp = Math.abs((k.alongX ? z : x) - perpC);
        // Past the canal's ends the distance grows along its axis too.
        int past = along < a0 ? (a0 - along) : along > a1 ? (along - a1) : 0;
        // Past the ends, distance counts one extra, so water stops at a0..a1 and the block beyond
        // each end is already shoulder. The water is three columns wide (perp ≤ 1).
        int d = Math.max(perp, past == 0 ? 0 : past + 1);
        if (d > 6) return;
        int L = k.level;
        if (d <= 1) {
            // Water from another feature wins over the canal; a column already holding canal water
            // is rewritten.
            if (out.wet() && !out.canal) return;
            // Water at L over a bed at L - 1.
            out.carve = Math.min(out.carve, L - 1);
            out.bed = Math.min(out.bed, L - 1);
            // The bank distance below becomes -1.5 at the axis and 0.5 at the shoulder.
            out.water = L; out.channel = true; out.hw = 1.5f; out.dist = perp;
            out.canal = true;
            out.raise = Double.NEGATIVE_INFINITY;
        } else if (d == 2) {
            if (out.wet()) return; // existing water takes the shoulder
            out.carve = Math.min(out.carve, L);   // shoulder at the canal level
            out.raise = Math.max(out.raise, L);
            out.canalEdge = true; out.canalLevel = L;
        } else if (!out.wet()) {
            // Ground slopes up away from the shoulder.
            out.carve = Math.min(out.carve, L + (d - 2) * 0.9);
        }
        // The canal's edge counts as a bank.
        if (out.edge > d - 1.5f) { out.edge = d - 1.5f; out.nearLevel = L; out.nearWidth = 1.5f; }
    }

    /** Beaver pond: a bowl of still water with a rim around it. */
    private static void beaverPond(RegionPlan.Pool p, int x, int z, Column out) {
        double dx = x + 0.5 - p.x, dz = z + 0.5 - p.z;
        double d = Math.hypot(dx, dz);
        // Lobed footprint.
        double a = Math.atan2(dz, dx);
        double shape = 1 + 0.18 * Math.sin(3 * a + p.x) + 0.10 * Math.sin(5 * a + p.z);
        double q = d / (p.r * shape);
        // The two sine terms sum to at most 0.28, so shape stays within 0.72..1.28.
        if (q >= 1.4) return;
        int L = p.level;
        if (q < 1.0) {
            // Deeper centre; noise lifts some of the outer bed.
            double bed = L - 1 - (q < 0.55 ? 1 : 0)
                + (valueNoise(x / 2.5, z / 2.5, 115) > 0.5 ? 1 : 0) * (q > 0.75 ? 1 : 0);
            // Noise can lift the outer bed by one, but the cap keeps it at least a block below L.
            bed = Math.min(bed, L - 1);
            out.carve = Math.min(out.carve, bed); out.bed = Math.min(out.bed, bed);
            out.water = L; out.lake = true;
            out.beaver = true;
            out.raise = Double.NEGATIVE_INFINITY;
        } else {
            // Rim only on columns no channel, lake or pool body has claimed.
            if (out.channel || out.lake || out.poolQ < 1f) return;
            // This check sees only features that ran earlier, so pool interiors are reflected
            // through poolQ.
            out.raise = Math.max(out.raise, q < 1.2 ? L + 1 : L);
            out.carve = Math.max(out.carve, L + 1); // keep a block of air above the water
        }
    }

    /** Smooth value noise: smoothstep interpolation of a position-hashed lattice. */
    public static double valueNoise(double x, double z, long seed) {
        int i = (int) Math.floor(x), j = (int) Math.floor(z);
        double fx = x - i, fz = z - j;
        // Smoothstep 3f² - 2f³ gives zero slope at lattice points. Example: x = 2.5 gives i = 2
        // and a weight of 0.5.
        fx = fx * fx * (3 - 2 * fx); fz = fz * fz * (3 - 2 * fz);
        // The cast keeps only the low 32 bits of the seed. The result is a weighted average of the
        // four corners, so it never leaves their range.
        double a = RegionPlan.jit(i, j, (int) seed), b = RegionPlan.jit(i + 1, j, (int) seed),
               c = RegionPlan.jit(i, j + 1, (int) seed), e = RegionPlan.jit(i + 1, j + 1, (int) seed);
        return (a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + e * fx) * fz;
    }

    /** Columns owned by the other generator's islands, looked up once by reflection on the
     *  random state; without it nothing is excluded. */
    private boolean excluded(int x, int z) {
        // Double-checked: sampler and islandAt are written before the volatile looked, so a thread
        // that sees looked as true also sees them.
        if (!looked) {
            synchronized (this) {
                if (!looked) {
                    try {
                        Object s = rs.getClass().getMethod("ancientpeaks$sampler").invoke(rs);
                        if (s != null) {
                            islandAt = s.getClass().getMethod("islandAt", int.class, int.class);
                            sampler = s;
                        }
                    } catch (Throwable ignored) { /* not installed, or renamed: degrade */ }
                    // Set even after a failure, so the lookup is tried only once and nothing is
                    // excluded afterwards.
                    looked = true;
                }
            }
        }
        if (sampler == null) return false;
        // A non-null result marks the column as owned. A failing call counts as not excluded.
        try { return islandAt.invoke(sampler, x, z) != null; } catch (Throwable t) { return false; }
    }
    private volatile boolean looked;
    private Object sampler;
    private java.lang.reflect.Method islandAt;

    /**
     * A snapshot of what the plan says at one column.
     */
    public static final class Column {
        public int x, z;
        public RegionPlan plan;
        /** The terrain ceiling: air above this height. */
        public double carve;
        /** Height of the bed under water. */
        public double bed;
        /** The water level, or {@link #DRY}. */
        public int water;
        /** A flowing channel (or canal) column. */
        public boolean channel;
        /** A lake or beaver-pond column. */
        public boolean lake;
        /** Channel half-width. Meaningful only while {@link #channel}. */
        public float hw;
        /** Distance to the channel's centerline. Meaningful only while {@link #channel}. */
        public float dist;
        /** Largest signed distance into a lake; positive inside. */
        public float lakeSd;
        /** Normalized distance to the nearest spring. */
        public float springQ;
        /** Ground raised at least to this height. */
        public double raise;
        /** Fill level from the plan, when vanilla rivers are replaced. */
        public double fill;
        public RegionPlan.Spring spring;
        public RegionPlan.Pool pool;
        public float poolQ;
        /** A delta fan column. */
        public boolean delta;
        /** A beaver pond column. */
        public boolean beaver;
        public RegionPlan.Wall wall;
        public int wallBase, wallTop;
        public boolean wallNotch; // the notch column of the wall
        public RegionPlan.Oasis oasis;
        public float oasisQ;
        public boolean wetland;
        public int wetlandLevel;
        public boolean bay;
        public float bayQ;
        public boolean canal, canalEdge;
        public boolean paddy;
        /** A terrace column. */
        public boolean terrace;
        /** Highest terrace surface written to this column. */
        public int terraceTop;
        /** Canal level at a canal shoulder. */
        public int canalLevel;
        /** Signed distance to the nearest bank; negative inside, {@link Float#POSITIVE_INFINITY} far out. */
        public float edge = Float.POSITIVE_INFINITY;
        /** Width and level of the water behind {@link #edge}. */
        public float nearWidth;
        public int nearLevel;

        public void reset(int x, int z) {
            this.x = x; this.z = z; plan = null;
            // Infinite carve and bed and negative-infinite raise are neutral, so the first min or
            // max from any feature always wins.
            carve = Double.POSITIVE_INFINITY; bed = Double.POSITIVE_INFINITY; water = DRY;
            channel = false; lake = false;
            // 9 in the q fields and -99 in lakeSd mean none so far; every real value compares
            // below or above them.
            hw = 0; dist = 0; lakeSd = -99; springQ = 9; spring = null;
            raise = Double.NEGATIVE_INFINITY;
            fill = Double.NEGATIVE_INFINITY;
            pool = null; poolQ = 9; delta = false;
            beaver = false;
            wall = null; wallBase = 0; wallTop = DRY; wallNotch = false;
            oasis = null; oasisQ = 9;
            wetland = false; wetlandLevel = DRY;
            bay = false; bayQ = 9;
            canal = false; canalEdge = false; paddy = false;
            terrace = false; terraceTop = DRY;
            canalLevel = DRY;
            edge = Float.POSITIVE_INFINITY; nearLevel = DRY; nearWidth = 0;
        }

        public boolean wet() { return water != DRY; }
        /**
         * wet() depends on no water level ever equalling Integer.MIN_VALUE.
         */
        public static final int DRY = Integer.MIN_VALUE;
    }
}
