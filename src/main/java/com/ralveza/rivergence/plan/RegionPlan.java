package com.ralveza.rivergence.plan;

import com.ralveza.rivergence.RivergenceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/**
 * The river plan over one 2048-block region: drainage over the region plus a margin on each side, the
 * water features traced from it (segments, lakes, springs, pools, deltas, oases, dams, bays, canals,
 * terraces), and a per-chunk index of each feature list.
 *
 * Hash seeds use absolute grid coordinates, so neighbouring regions agree on the shared lattice.
 */
public final class RegionPlan {

    public static final int SHIFT = 11;                 // 2048 blocks to a region
    public static final int SIZE = 1 << SHIFT;
    public static final int MARGIN = 1024;              // drainage margin beyond the region on each side
    public static final int CELL = 32;                  // drainage grid cell (blocks)
    /**
     * (1024 + 2048 + 1024) / 32 = 128. Every per-cell array holds N * N entries.
     */
    static final int N = (MARGIN + SIZE + MARGIN) / CELL; // 128 cells per side, with the margin
    static final int BAND = 96;                         // blocks around the region covered by the chunk index
    public static final float STREAM_CELLS = 8.0f;
    public static final int REACH = 26;                 // extra padding of a segment's bounding box
    static final double JITTER = 9.0;                   // cell node jitter (blocks)
    public static final int SEA_TOP = 62;

    /**
     * rx goes in the high 32 bits and rz in the low 32. The mask stops a negative rz from
     * sign-extending into rx's half. Example: key(1, -1) = 0x00000001FFFFFFFF.
     */
    public static long key(int rx, int rz) { return ((long) rx << 32) ^ (rz & 0xffffffffL); }

    // One river segment: cubic spine with per-sample water level and half-width.
    public static final class Segment {
        public final float[] x, z, level;
        public final float[] w;   // half-width per sample
        public final float hw;    // max half-width
        public final float depth; // channel depth below the surface
        public final float acc;   // catchment at the upstream cell
        public int minX, minZ, maxX, maxZ;

        Segment(float[] x, float[] z, float[] level, float[] w, float hw, float depth, float acc) {
            this.x = x; this.z = z; this.level = level; this.w = w;
            this.hw = hw; this.depth = depth; this.acc = acc;
        }
    }

    // A lake plane at a whole surface level, traced from real terrain on a sample grid. Its shore is a
    // signed distance field, bilinear-sampled.
    public static final class Lake {
        public final int level;       // whole surface block of the plane
        public final int gx0, gz0, step, w, h;
        public final float[] sd;      // signed distance from the shore in blocks: >0 wet, <0 dry land
        public final float depth;     // channel depth below the surface

        Lake(int level, int gx0, int gz0, int step, int w, int h, float[] sd, float depth) {
            this.level = level; this.gx0 = gx0; this.gz0 = gz0; this.step = step;
            this.w = w; this.h = h; this.sd = sd; this.depth = depth;
        }

        /** Signed distance from the shore at a world position; bilinear between the stored samples. */
        public double sd(double x, double z) {
            double u = (x - gx0) / step, v = (z - gz0) / step;
            int i = (int) Math.floor(u), j = (int) Math.floor(v);
            // This keeps i + 1 and j + 1 inside the grid, so the last sample row and column also
            // read as outside.
            if (i < 0 || j < 0 || i >= w - 1 || j >= h - 1) return -99.0; // outside the grid: treat dry
            double fu = u - i, fv = v - j;
            double a = sd[i + j * w], b = sd[i + 1 + j * w], c = sd[i + (j + 1) * w], e = sd[i + 1 + (j + 1) * w];
            // Example: halfway between samples of 4 and -2, the result is 1.
            return (a * (1 - fu) + b * fu) * (1 - fv) + (c * (1 - fu) + e * fu) * fv;
        }
    }

    // A spring at the start of a headwater segment.
    public static final class Spring {
        public final float x, z, r; // bowl centre, radius
        public final int level;     // the bowl's water surface
        public final float dx, dz;  // flow direction
        public final long seed;     // bowl warble

        Spring(float x, float z, float r, int level, float dx, float dz, long seed) {
            this.x = x; this.z = z; this.r = r; this.level = level; this.dx = dx; this.dz = dz; this.seed = seed;
        }
    }

    // A pool at the foot of a fall in a segment (also used for beaver ponds).
    // depth is how many blocks below the water the floor goes.
    public static final class Pool {
        public final float x, z, r; // centre and outer radius
        public final float depth;   // floor = level - depth
        public final float dx, dz;  // downhill direction
        public final float drop;    // height of the fall above it
        public final int level;     // the water surface it holds
        public float lip = 1.2f;    // the lip's half-width along flow

        Pool(float x, float z, float r, int level, float depth, float dx, float dz, float drop) {
            this.x = x; this.z = z; this.r = r; this.level = level; this.depth = depth;
            this.dx = dx; this.dz = dz; this.drop = drop;
        }
    }

    // A delta fanned out where a river meets the sea: branch segments radiating from the mouth along
    // the flow axis, each running until it reaches sea.
    public static final class Delta {
        public final float x, z;         // fan origin
        public final float dx, dz;       // delta axis (downhill direction)
        public final float r;            // how far the longest branch reaches
        public final float spread;       // angular half-spread of the fan, radians

        Delta(float x, float z, float dx, float dz, float r, float spread) {
            this.x = x; this.z = z; this.dx = dx; this.dz = dz; this.r = r; this.spread = spread;
        }
    }

    // A shallow bay cut into low coastal land.
    public static final class Bay {
        public final float x, z;     // centre
        public final float ax, az;   // direction toward the sea
        public final float ra, rb;   // radii
        public final float depth;    // channel depth below the surface

        Bay(float x, float z, float ax, float az, float ra, float rb, float depth) {
            this.x = x; this.z = z; this.ax = ax; this.az = az; this.ra = ra; this.rb = rb; this.depth = depth;
        }
    }

    // A village irrigation canal: a straight axis-aligned run of flat water at a river's level. alongX
    // means the run has a fixed z; vx,vz is the village it serves.
    public static final class Canal {
        public final int x0, z0, x1, z1; // endpoints, sorted low to high
        public final int level;           // water surface
        public final boolean alongX;
        public final float vx, vz;

        Canal(int x0, int z0, int x1, int z1, int level, float vx, float vz) {
            // Each axis is sorted separately; for an axis-aligned run this keeps the same line.
            this.x0 = Math.min(x0, x1); this.x1 = Math.max(x0, x1);
            this.z0 = Math.min(z0, z1); this.z1 = Math.max(z0, z1);
            // A zero-length canal also has z0 == z1 and so counts as alongX.
            this.alongX = z0 == z1;
            this.level = level; this.vx = vx; this.vz = vz;
        }
    }

    // Rice terraces on a hillside: level rings stepping down along the slope direction.
    public static final class Terrace {
        public final float x, z;    // centre
        public final float r;       // reach of the terraced face
        public final long seed;
        public final float ax, az;  // downhill unit direction
        public final float g;       // slope (rise per block)
        public final float h0;      // ground height at the centre
        public float top = Float.MAX_VALUE; // water top, set when the terrace is placed

        public final float[] edge;  // ring boundaries along the slope axis; last is the outer rim
        public final int[] level;   // each ring's level

        Terrace(float x, float z, float r, float ax, float az, float g, float h0, long seed) {
            this.x = x; this.z = z; this.r = r; this.ax = ax; this.az = az; this.g = g;
            this.h0 = h0; this.seed = seed;
            java.util.List<Float> e = new java.util.ArrayList<>();
            java.util.List<Integer> l = new java.util.ArrayList<>();
            // Rings run from -1.4r to just past +1.4r along the slope axis, each advancing w + 1
            // blocks. As a result edge ends up one entry longer than level.
            float a = -r * 1.4f;
            for (int i = 0; a < r * 1.4f; i++) {
                // t runs from 0 to 1 over -1.2r to +1.2r and is clamped beyond, so the outermost
                // rings share the end widths.
                double t = Math.max(0, Math.min(1, (a + r * 1.2) / (r * 2.4)));
                // A per-ring hash of seed and ring index. Bits 40 to 49 give 0 to 1023, mapped to
                // a jitter of -0.5 to 0.5.
                long hsh = (seed + i * -7046029254386353131L) * -4658895280553007687L;
                double jit = ((hsh >>> 40) & 1023) / 1023.0 - 0.5;
                // Ring width grows along the axis, with some jitter.
                int w = (int) Math.max(2, Math.min(5, Math.round(2 + 3 * t + jit * 1.2)));
                // The axis points downhill, so later rings sit lower. Example: h0 80, g 0.4, a 10,
                // w 3 gives floor(80 - 0.4 * 12 + 0.5) = 75.
                e.add(a); l.add((int) Math.floor(h0 - g * (a + (w + 1) / 2.0) + 0.5)); // level at the ring's middle
                a += w + 1;
            }
            e.add(a);
            edge = new float[e.size()];
            for (int k = 0; k < edge.length; k++) edge[k] = e.get(k);
            level = l.stream().mapToInt(Integer::intValue).toArray();
        }
    }

    // A desert oasis: a small pool in a dry desert hollow.
    public static final class Oasis {
        public final float x, z;   // pool centre
        public final float r;      // outer radius of the water
        public final float depth;  // floor = level - depth
        public final int level;    // the water surface
        public final long seed;    // shore warble

        Oasis(float x, float z, float r, int level, float depth, long seed) {
            this.x = x; this.z = z; this.r = r; this.level = level; this.depth = depth; this.seed = seed;
        }
    }

    // A dam across a channel: a wall with one notch. Ancient walls hold a traced lake behind them;
    // beaver dams come with a pond.
    public static final class Wall {
        public final float ax, az; // one end of the wall, world
        public final float bx, bz; // other end of the wall, world
        public final float half;   // wall half-thickness
        public final int top;      // wall top: one above the impounded level
        public final int base;     // foundation level
        public final float nx, nz; // notch centre, world
        public final float notchHalf;   // notch half-width along the wall
        public final int notchTop;      // notch floor: one below the impounded level
        public final boolean ancient;

        Wall(float ax, float az, float bx, float bz, float half, int top, int base,
             float nx, float nz, float notchHalf, int notchTop, boolean ancient) {
            this.ax = ax; this.az = az; this.bx = bx; this.bz = bz; this.half = half;
            this.top = top; this.base = base; this.nx = nx; this.nz = nz;
            this.notchHalf = notchHalf; this.notchTop = notchTop; this.ancient = ancient;
        }
    }

    /** Biome flags at a quarter-resolution position. */
    public interface Biomes { int at(int x, int z); }

    /** Whether this column is usable for rice terraces. */
    public interface RiceLand { boolean test(int x, int h, int z); }

    public final int rx, rz;
    public final int bx0, bz0;                 // region origin in blocks
    public final Drainage d;
    public final List<Segment> segments = new ArrayList<>();
    public final List<Lake> lakes = new ArrayList<>();
    public final List<Spring> springs = new ArrayList<>();
    public final List<Pool> pools = new ArrayList<>();
    public final List<Delta> deltas = new ArrayList<>();
    public final List<Oasis> oases = new ArrayList<>();
    public final List<Wall> walls = new ArrayList<>();
    public final List<Bay> bays = new ArrayList<>();
    public final List<Canal> canals = new ArrayList<>();
    private int[][] chunkCanals; // built by canals(), parallel to the chunk grid below
    public final List<Terrace> terraces = new ArrayList<>();
    private int[][] chunkTerraces;
    private final int cx0, cz0, cw;
    private final int[][] chunkSegs, chunkLakes, chunkSprings, chunkPools, chunkDeltas, chunkOases, chunkWalls;
    private final int[][] chunkBeavers, chunkBays;

    private byte[] cellBiome; // biome flags per grid cell: river (1), sea (2), swamp (4), desert (8), forest (16)

    public long nanos;                         // total generation time, for the log
    public long sampleNanos;                   // surface height sampling, for the log
    public String timing = "";                 // per-phase breakdown, for the log

    public RegionPlan(int rx, int rz, Supplier<Drainage.Heights> heights, Biomes biomes, ForkJoinPool pool) {
        this(rx, rz, heights, biomes, pool, null);
    }

    /** @param cache height samples shared between overlapping regions, or null. */
    public RegionPlan(int rx, int rz, Supplier<Drainage.Heights> heights, Biomes biomes,
                      ForkJoinPool pool, HeightCache cache) {
        long t0 = System.nanoTime();
        this.rx = rx; this.rz = rz;
        this.bx0 = rx * SIZE; this.bz0 = rz * SIZE;
        int x0 = bx0 - MARGIN, z0 = bz0 - MARGIN; // grid origin: the drainage-margin corner

        // Surface heights at every cell centre, sampled in parallel with one sampler per thread.
        ThreadLocal<Drainage.Heights> hs = ThreadLocal.withInitial(heights);
        // Each parallel task fills only its own row j, so writes to h never share an index.
        float[] h = new float[N * N];
        pool.submit(() -> IntStream.range(0, N).parallel().forEach(j -> {
            Drainage.Heights s = hs.get();
            for (int i = 0; i < N; i++) {
                int x = x0 + i * CELL + CELL / 2, z = z0 + j * CELL + CELL / 2;
                // A NaN from the cache counts as a miss; the fresh sample is then stored for
                // overlapping regions.
                float v = cache == null ? Float.NaN : cache.get(x, z);
                if (Float.isNaN(v)) {
                    v = (float) s.at(x, z);
                    if (cache != null) cache.put(x, z, v);
                }
                h[i + j * N] = v;
            }
        })).join();
        sampleNanos = System.nanoTime() - t0;
        boolean[] riv = null;
        if (biomes != null) {
            boolean[] r = new boolean[N * N];
            byte[] fl = new byte[N * N];
            pool.submit(() -> IntStream.range(0, N).parallel().forEach(j -> {
                // The shift applies to the whole sum because + binds tighter than >>. The
                // arithmetic shift floors negatives, so block -48 becomes -12.
                for (int i = 0; i < N; i++) {
                    // Biome lookups take quarter-resolution coordinates.
                    fl[i + j * N] = (byte) biomes.at(x0 + i * CELL + CELL / 2 >> 2, z0 + j * CELL + CELL / 2 >> 2);
                    // Flag bit 1 becomes the river mask handed to Drainage.
                    r[i + j * N] = (fl[i + j * N] & 1) != 0;
                }
            })).join();
            riv = r;
            this.cellBiome = fl;
        }
        long tb = System.nanoTime();
        d = new Drainage(x0, z0, CELL, N, h, riv);
        long td = System.nanoTime();

        networks();
        int[] lakeOf = refineLakes(hs, pool);
        long tl = System.nanoTime();

        fillCell = new boolean[N * N];
        // These flags back valleyAt(). A height of exactly 62.5 does not count as low.
        for (int k = 0; k < N * N; k++) fillCell[k] = d.h[k] < Drainage.SEA && !d.sea(k) && lakeOf[k] < 0;
        fillGrid(biomes, lakeOf, pool);
        long tf = System.nanoTime();

        // Water levels, processed from the highest fill level down so every inlet's level is known before
        // its outlet: a channel cell sits below its banks and no higher than any inlet feeding it.
        int NN = N * N;
        float[] L = new float[NN];
        Arrays.fill(L, Float.NaN);
        Integer[] order = new Integer[NN];
        for (int k = 0; k < NN; k++) order[k] = k;
        // Sorting by descending fill visits every cell before the cell it drains into, so a cell's
        // up[] and main[] are complete by the time it is reached.
        Arrays.sort(order, (a, b) -> Float.compare(d.fill[b], d.fill[a]));
        float[] up = new float[NN];   // lowest inlet surface feeding this cell
        Arrays.fill(up, Float.POSITIVE_INFINITY);
        int[] main = new int[NN]; Arrays.fill(main, -1); // the inlet carrying the most catchment per cell
        // A cell that is not sea, lake or channel keeps a NaN level and passes nothing downstream.
        for (int k : order) {
            boolean ch = channel(k);
            if (d.sea(k)) L[k] = SEA_TOP;
            else if (lakeOf[k] >= 0) L[k] = lakes.get(lakeOf[k]).level;
            else if (ch) L[k] = (float) Math.max(SEA_TOP, Math.min(up[k], Math.floor(d.h[k]) - 1)); // bed under the banks
            int dn = d.down(k);
            if (dn >= 0 && (ch || lakeOf[k] >= 0) && !Float.isNaN(L[k])) {
                up[dn] = Math.min(up[dn], L[k]);
                // Ties in catchment keep the inlet seen first. main[] later supplies the upstream
                // neighbour for the segment's tangent.
                if (main[dn] < 0 || d.acc[k] > d.acc[main[dn]]) main[dn] = k;
            }
        }
        // Cells whose segment to their downstream cell gets built.
        int lo = 26, hi = 102;
        List<int[]> todo = new ArrayList<>(); // {k, dn}
        // Cells 26 to 101: cell 26 starts 192 blocks before the region origin and cell 101 ends
        // 192 blocks past its far edge. The bound of 1 keeps every visited cell off the outer
        // ring.
        for (int j = Math.max(1, lo); j < Math.min(N - 1, hi); j++) {
            for (int i = Math.max(1, lo); i < Math.min(N - 1, hi); i++) {
                int k = i + j * N, dn = d.down(k);
                if (dn < 0 || d.sea(k) || Float.isNaN(L[k])) continue;
                boolean inLake = lakeOf[k] >= 0;
                // Skip steps lying well inside one lake.
                if (inLake && lakeOf[dn] == lakeOf[k]) {
                    Lake lk = lakes.get(lakeOf[k]);
                    if (lk.sd(px(k), pz(k)) > 2 && lk.sd(px(dn), pz(dn)) > 2) continue;
                }
                if (!inLake && !channel(k)) continue;
                // A destination with no level of its own takes the source level clipped under its
                // ground, so the segment has both end levels.
                if (Float.isNaN(L[dn])) L[dn] = (float) Math.max(SEA_TOP, Math.min(L[k], Math.floor(d.h[dn]) - 1));
                todo.add(new int[]{k, dn});
            }
        }
        Segment[] made = new Segment[todo.size()];
        pool.submit(() -> IntStream.range(0, todo.size()).parallel().forEach(t -> {
            int k = todo.get(t)[0], dn = todo.get(t)[1];
            // main[k] and d.down(dn) supply the neighbours for the spline tangents; -1 makes
            // segment() mirror the missing end.
            made[t] = segment(k, dn, main[k], d.down(dn), L[k], L[dn],
                lakeOf[k] >= 0 ? lakes.get(lakeOf[k]) : null, hs.get());
        })).join();
        // Wetlands and oases read only levels, lakes and fed flags, not segments, so they can run
        // before the segment list is filled.
        wetlands(L, lakeOf);
        oases(lakeOf);
        for (int t = 0; t < made.length; t++) {
            Segment s = made[t];
            if (s == null) continue;
            segments.add(s);
            findFalls(s);
            // Dams are decided after all segments exist.
            int k = todo.get(t)[0];
            // damCandidates and beaverPonds are declared below the constructor, but Java runs
            // field initializers before the constructor body, so both lists already exist here.
            damCandidates.add(new Object[]{s, k});
            // Delta branches are appended right after their main segment, so segment indices
            // interleave main and branch segments.
            if (d.sea(todo.get(t)[1])) delta(k, todo.get(t)[1], s);
            if (head[k]) { // a headwater: a spring at the segment's start
                int gi = Math.floorDiv(d.x0, CELL) + k % N, gj = Math.floorDiv(d.z0, CELL) + k / N;
                // Flow direction runs from the first sample to the fourth, or to the last on very
                // short spines. The 1e-6 floor avoids a division by zero.
                double ex = s.x[Math.min(3, s.x.length - 1)] - s.x[0], ez = s.z[Math.min(3, s.z.length - 1)] - s.z[0];
                double el = Math.max(1e-6, Math.hypot(ex, ez));
                // Radius 4.2 to 6.5 blocks from the hash roll.
                float r = (float) (4.2 + 2.3 * (jit(gi, gj, 21) + 1) / 2);
                springs.add(new Spring(s.x[0], s.z[0], r, (int) s.level[0], (float) (ex / el), (float) (ez / el),
                    (long) (jit(gi, gj, 22) * 1e12)));
            }
        }
        long ts = System.nanoTime();
        // Dam lakes are appended after the traced lakes, so every lakeOf index still points at the
        // lake it was traced for. The water levels above are already set and take no part from
        // these later lakes.
        dams(damCandidates, hs.get());
        if (RivergenceConfig.bays()) bays(lakeOf);

        // Index every feature by the chunks its reach covers, over the region plus BAND on each side.
        cx0 = (bx0 - BAND) >> 4; cz0 = (bz0 - BAND) >> 4;
        cw = (SIZE + 2 * BAND) >> 4; // 140 chunk slots per side
        chunkSegs = new int[cw * cw][]; chunkLakes = new int[cw * cw][]; chunkSprings = new int[cw * cw][];
        chunkPools = new int[cw * cw][]; chunkDeltas = new int[cw * cw][]; chunkOases = new int[cw * cw][];
        chunkWalls = new int[cw * cw][];
        chunkBeavers = new int[cw * cw][]; chunkBays = new int[cw * cw][];
        // A slot stays null until a feature marks it. The accessors turn null into NONE, so empty
        // chunks carry no array.
        List<List<Integer>> cby = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) cby.add(null);
        for (int i = 0; i < bays.size(); i++) {
            Bay g = bays.get(i);
            int reach = (int) Math.ceil(Math.max(g.ra * 2.4, g.rb * 1.6)) + 4;
            mark(cby, (int) g.x - reach, (int) g.z - reach, (int) g.x + reach, (int) g.z + reach, i);
        }
        for (int c = 0; c < cw * cw; c++) if (cby.get(c) != null) chunkBays[c] = cby.get(c).stream().mapToInt(Integer::intValue).toArray();
        List<List<Integer>> cbv = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) cbv.add(null);
        for (int i = 0; i < beaverPonds.size(); i++) {
            Pool g = beaverPonds.get(i);
            int reach = (int) Math.ceil(g.r * 1.5) + 2;
            mark(cbv, (int) g.x - reach, (int) g.z - reach, (int) g.x + reach, (int) g.z + reach, i);
        }
        for (int c = 0; c < cw * cw; c++) if (cbv.get(c) != null) chunkBeavers[c] = cbv.get(c).stream().mapToInt(Integer::intValue).toArray();
        List<List<Integer>> cwl = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) cwl.add(null);
        for (int i = 0; i < walls.size(); i++) {
            Wall g = walls.get(i);
            int pad = (int) Math.ceil(g.half) + 2;
            mark(cwl, (int) Math.min(g.ax, g.bx) - pad, (int) Math.min(g.az, g.bz) - pad,
                (int) Math.max(g.ax, g.bx) + pad, (int) Math.max(g.az, g.bz) + pad, i);
        }
        for (int c = 0; c < cw * cw; c++) if (cwl.get(c) != null) chunkWalls[c] = cwl.get(c).stream().mapToInt(Integer::intValue).toArray();
        List<List<Integer>> co = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) co.add(null);
        for (int i = 0; i < oases.size(); i++) {
            Oasis g = oases.get(i);
            int reach = (int) Math.ceil(g.r * 3.2) + 2; // a halo wider than the water
            mark(co, (int) g.x - reach, (int) g.z - reach, (int) g.x + reach, (int) g.z + reach, i);
        }
        for (int c = 0; c < cw * cw; c++) if (co.get(c) != null) chunkOases[c] = co.get(c).stream().mapToInt(Integer::intValue).toArray();
        List<List<Integer>> cd = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) cd.add(null);
        for (int i = 0; i < deltas.size(); i++) {
            Delta g = deltas.get(i);
            int reach = (int) Math.ceil(g.r) + 4;
            mark(cd, (int) g.x - reach, (int) g.z - reach, (int) g.x + reach, (int) g.z + reach, i);
        }
        for (int c = 0; c < cw * cw; c++) if (cd.get(c) != null) chunkDeltas[c] = cd.get(c).stream().mapToInt(Integer::intValue).toArray();
        List<List<Integer>> cq = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) cq.add(null);
        for (int i = 0; i < pools.size(); i++) {
            Pool g = pools.get(i);
            int reach = (int) Math.ceil(g.r * 1.6) + 2;
            mark(cq, (int) g.x - reach, (int) g.z - reach, (int) g.x + reach, (int) g.z + reach, i);
        }
        for (int c = 0; c < cw * cw; c++) if (cq.get(c) != null) chunkPools[c] = cq.get(c).stream().mapToInt(Integer::intValue).toArray();
        List<List<Integer>> cs = new ArrayList<>(), cl = new ArrayList<>(), cp = new ArrayList<>();
        for (int c = 0; c < cw * cw; c++) { cs.add(null); cl.add(null); cp.add(null); }
        for (int i = 0; i < springs.size(); i++) {
            Spring g = springs.get(i);
            int reach = (int) Math.ceil(g.r * 2.0f) + 2;
            mark(cp, (int) g.x - reach, (int) g.z - reach, (int) g.x + reach, (int) g.z + reach, i);
        }
        for (int s = 0; s < segments.size(); s++) {
            Segment g = segments.get(s);
            mark(cs, g.minX, g.minZ, g.maxX, g.maxZ, s);
        }
        for (int l = 0; l < lakes.size(); l++) {
            Lake k = lakes.get(l);
            mark(cl, k.gx0, k.gz0, k.gx0 + (k.w - 1) * k.step, k.gz0 + (k.h - 1) * k.step, l);
        }
        for (int c = 0; c < cw * cw; c++) {
            if (cs.get(c) != null) chunkSegs[c] = cs.get(c).stream().mapToInt(Integer::intValue).toArray();
            if (cl.get(c) != null) chunkLakes[c] = cl.get(c).stream().mapToInt(Integer::intValue).toArray();
            if (cp.get(c) != null) chunkSprings[c] = cp.get(c).stream().mapToInt(Integer::intValue).toArray();
        }
        nanos = System.nanoTime() - t0;
        // The river-biome time is what remains up to tb after subtracting the height sampling.
        timing = String.format("heights %d, river biomes %d, drainage %d, lakes %d, fill %d, channels %d ms",
            sampleNanos / 1_000_000, (tb - t0 - sampleNanos) / 1_000_000, (td - tb) / 1_000_000,
            (tl - td) / 1_000_000, (tf - tl) / 1_000_000, (ts - tf) / 1_000_000);
    }

    /**
     * Boxes are clipped to the index. x >> 4 floors toward negative infinity, so negative block
     * coordinates land in the right chunk. A box wholly outside the index marks nothing.
     */
    private void mark(List<List<Integer>> idx, int x0, int z0, int x1, int z1, int v) {
        for (int cx = Math.max(cx0, x0 >> 4); cx <= Math.min(cx0 + cw - 1, x1 >> 4); cx++)
            for (int cz = Math.max(cz0, z0 >> 4); cz <= Math.min(cz0 + cw - 1, z1 >> 4); cz++) {
                int c = (cx - cx0) + (cz - cz0) * cw;
                if (idx.get(c) == null) idx.set(c, new ArrayList<>(4));
                idx.get(c).add(v);
            }
    }

    private static final int[] NONE = new int[0];

    public int[] segmentsAt(int x, int z) { int[] r = at(chunkSegs, x, z); return r == null ? NONE : r; }
    public int[] lakesAt(int x, int z) { int[] r = at(chunkLakes, x, z); return r == null ? NONE : r; }
    public int[] springsAt(int x, int z) { int[] r = at(chunkSprings, x, z); return r == null ? NONE : r; }
    public int[] poolsAt(int x, int z) { int[] r = at(chunkPools, x, z); return r == null ? NONE : r; }
    public int[] beaversAt(int x, int z) { int[] r = at(chunkBeavers, x, z); return r == null ? NONE : r; }
    public int[] wallsAt(int x, int z) { int[] r = at(chunkWalls, x, z); return r == null ? NONE : r; }

    // {segment, cell} pairs, judged once all segments exist.
    private final List<Object[]> damCandidates = new ArrayList<>();

    /* Chance for a qualifying segment to get an ancient dam (-Drivergence.damChance=X). */
    static final double ANCIENT_CHANCE =
        Double.parseDouble(System.getProperty("rivergence.damChance", "0.025"));

    /** Why dam attempts failed. */
    public final int[] damWhy = new int[5]; // {no high bank, seed off grid, seed above crest, basin leaks, too small}
    public final int[] damTries = new int[2]; // {beaver tries, ancient tries}

    private void dams(List<Object[]> cands, Drainage.Heights hs) {
        int gi0 = Math.floorDiv(d.x0, CELL), gj0 = Math.floorDiv(d.z0, CELL);
        int band = 160; // blocks past the region still considered
        for (Object[] o : cands) {
            Segment s = (Segment) o[0];
            int k = (int) o[1];
            // Only fed mid-stream cells qualify: no headwaters, sea or valley cells.
            if (!fed[k] || head[k] || d.sea(k) || d.valley[k]) continue;
            // The dam sits 55% along the spine and needs three samples on each side for its flow
            // direction. Example: 17 samples put it at sample 9, while 6 samples are too few.
            int n = s.level.length, i = (int) (n * 0.55);
            if (i < 3 || i > n - 4) continue;
            float sx = s.x[i], sz = s.z[i];
            if (sx < bx0 - band || sx > bx0 + SIZE + band || sz < bz0 - band || sz > bz0 + SIZE + band) continue;
            int gi = gi0 + k % N, gj = gj0 + k / N;
            // Forest streams of low order may get a beaver dam; mid-order channels outside deserts rarely
            // get an ancient dam.
            double roll = (jit(gi, gj, 111) + 1) / 2;
            // Flag 16 is forest and 8 is desert. Without biome flags no beaver dams occur, and
            // ancient dams merely skip the desert test.
            boolean forest = cellBiome != null && (cellBiome[k] & 16) != 0;
            boolean beaver = forest && order[k] <= 2 && s.hw <= 3.2 && s.level[0] - s.level[n - 1] <= 4f && roll < 0.35;
            // One roll serves both kinds: below 0.35 for beavers, above 1 - ANCIENT_CHANCE (0.975
            // by default) for ancient walls.
            boolean ancient = !beaver && order[k] >= 2 && order[k] <= 4 && s.hw >= 2.0f && s.hw <= 7.0f
                && roll > 1.0 - ANCIENT_CHANCE && (cellBiome == null || (cellBiome[k] & 8) == 0);
            if (!beaver && !ancient) continue;
            if (beaver) damTries[0]++; else damTries[1]++;
            Wall w = ancient ? dam(s, i, true, hs, gi, gj) : beaver(s, i, gi, gj);
            if (w != null) walls.add(w);
        }
    }

    public final java.util.List<Pool> beaverPonds = new java.util.ArrayList<>();

    /** A beaver dam across segment s at sample i, with its pond upstream. */
    private Wall beaver(Segment s, int i, int gi, int gj) {
        int n = s.level.length;
        // Flow direction runs from two samples before to two after, clamped at the spine ends. A
        // zero-length chord yields no dam.
        double fx = s.x[Math.min(n - 1, i + 2)] - s.x[Math.max(0, i - 2)];
        double fz = s.z[Math.min(n - 1, i + 2)] - s.z[Math.max(0, i - 2)];
        double fl = Math.hypot(fx, fz);
        if (fl < 1e-6) return null;
        fx /= fl; fz /= fl;
        // The flow direction turned a quarter turn, i.e. across the channel.
        double px = -fz, pz = fx;
        double cx = s.x[i], cz = s.z[i];
        // Radius 4.5 to 7.5 blocks plus the local half-width.
        float r = (float) (4.5 + 3.0 * (jit(gi, gj, 113) + 1) / 2 + s.w[i]);
        // The pond centre sits 0.85 radius upstream, one block above the river and 1.6 deep. It
        // goes to beaverPonds, not lakes, so it has no traced shore.
        beaverPonds.add(new Pool((float) (cx - fx * r * 0.85), (float) (cz - fz * r * 0.85), r,
            (int) Math.floor(s.level[i]) + 1, 1.6f, (float) fx, (float) fz, 0f));
        double half = r * 0.95;
        // One block above the river level.
        int base = (int) Math.floor(s.level[i]), C = base + 1;
        // Top at base + 2, foundation at base - 2, notch floor at base, one below the pond. The
        // wall spans 1.9 radius across the channel.
        return new Wall((float) (cx - px * half), (float) (cz - pz * half),
            (float) (cx + px * half), (float) (cz + pz * half), 1.1f, C + 1, base - 2,
            (float) cx, (float) cz, 0.9f, C - 1, false);
    }

    /** @return the wall, or null where the valley can't hold a lake behind it. */
    private Wall dam(Segment s, int i, boolean ancient, Drainage.Heights hs, int gi, int gj) {
        int n = s.level.length;
        double fx = s.x[Math.min(n - 1, i + 2)] - s.x[Math.max(0, i - 2)];
        double fz = s.z[Math.min(n - 1, i + 2)] - s.z[Math.max(0, i - 2)];
        double fl = Math.hypot(fx, fz);
        if (fl < 1e-6) return null;
        fx /= fl; fz /= fl;
        double px = -fz, pz = fx; // across flow
        double cx = s.x[i], cz = s.z[i];
        int base = (int) Math.floor(s.level[i]);
        // H is 4 to 7: the roll maps to [0, 4) and the cast truncates to 0..3.
        int H = ancient ? 4 + (int) (((jit(gi, gj, 112) + 1) / 2) * 4) : 2;
        int C = base + H;
        // Both banks must rise above the crest within reach.
        double reach = ancient ? 72 : 22, stepA = ancient ? 2.0 : 1.0;
        double[] ext = new double[2];
        for (int side = 0; side < 2; side++) {
            double sg = side == 0 ? -1 : 1;
            ext[side] = -1;
            // Each bank is searched outward from just past the water edge. The wall end lands 3
            // blocks (1.5 for smaller walls) past the first ground at least one above the crest.
            // Example: a hit at t = 20 ends the wall 23 blocks out.
            for (double t = s.w[i] + 1; t <= reach; t += stepA) {
                if (hs.at((int) Math.floor(cx + px * sg * t), (int) Math.floor(cz + pz * sg * t)) >= C + 1) {
                    ext[side] = t + (ancient ? 3 : 1.5);
                    break;
                }
            }
            if (ext[side] < 0) { damWhy[0]++; return null; }
        }
        // Flood the upstream side on a coarse grid; the downstream half-plane is blocked by the wall.
        int step = ancient ? 4 : 2, half = ancient ? 128 : 30;
        double ox = cx - fx * half * 0.7, oz = cz - fz * half * 0.7;
        int gx0 = (int) Math.floor(ox) - half, gz0 = (int) Math.floor(oz) - half, w = 2 * half / step + 1;
        float[] g = new float[w * w];
        boolean[] blocked = new boolean[w * w];
        for (int b = 0; b < w; b++) for (int a = 0; a < w; a++) {
            int x = gx0 + a * step, z = gz0 + b * step;
            // Samples from one block before the wall line downstream read 10000, so the flood
            // never crosses the wall.
            blocked[a + b * w] = (x - cx) * fx + (z - cz) * fz > -1;
            g[a + b * w] = blocked[a + b * w] ? 10000f : (float) hs.at(x, z);
        }
        // The seed lies 3 blocks upstream of the water edge.
        int sa = (int) Math.round(((cx - fx * (s.w[i] + 3.0f) - gx0) / step));
        int sb = (int) Math.round(((cz - fz * (s.w[i] + 3.0f) - gz0) / step));
        // The seed must be strictly inside the grid. The flood stops at the first edge cell it
        // dequeues, so neighbours are only read from interior cells and stay in range.
        if (sa <= 0 || sb <= 0 || sa >= w - 1 || sb >= w - 1) { damWhy[1]++; return null; }
        int seed = sa + sb * w;
        // A seed at or above the crest has nothing to hold back.
        if (g[seed] >= C) { damWhy[2]++; return null; }
        boolean[] in = new boolean[w * w];
        int[] q = new int[w * w];
        int qh = 0, qt = 0;
        q[qt++] = seed;
        in[seed] = true;
        while (qh < qt) {
            int c = q[qh++], a = c % w, b = c / w;
            if (a == 0 || b == 0 || a == w - 1 || b == w - 1) { damWhy[3]++; return null; } // flood reached the grid edge
            for (int kk : new int[]{c - 1, c + 1, c - w, c + w})
                if (!in[kk] && g[kk] < C) {
                    in[kk] = true;
                    q[qt++] = kk;
                }
        }
        // Minimum size: 900 square blocks for ancient walls (57 samples of 16), 24 otherwise.
        if (qt * step * step < (ancient ? 900 : 24)) { damWhy[4]++; return null; }
        // The lake level equals the crest, matching a wall top one above and a notch floor one
        // below.
        lakes.add(new Lake(C, gx0, gz0, step, w, w, signedDistance(in, w, w, step), ancient ? 1.5f : 1.2f));
        float wHalf = ancient ? 1.6f : 1.1f;
        float ax = (float) (cx - px * ext[0]), az = (float) (cz - pz * ext[0]);
        float bx = (float) (cx + px * ext[1]), bz = (float) (cz + pz * ext[1]);
        return new Wall(ax, az, bx, bz, wHalf, C + 1, base - (ancient ? 4 : 2),
            (float) cx, (float) cz, ancient ? 1.6f : 0.9f, C - 1, ancient);
    }

    public int[] oasesAt(int x, int z) { int[] r = at(chunkOases, x, z); return r == null ? NONE : r; }

    // Desert oases: need biome flags, so none without them.
    private void oases(int[] lakeOf) {
        if (cellBiome == null) return;
        int gi0 = Math.floorDiv(d.x0, CELL), gj0 = Math.floorDiv(d.z0, CELL);

        // Bounds keep two cells from the edge, so every neighbour read stays in the grid.
        for (int j = 2; j < N - 2; j++) for (int i = 2; i < N - 2; i++) {
            int k = i + j * N;
            if ((cellBiome[k] & 8) != 0) dbgDesert++;
            // Only dry desert qualifies: not sea, fed or lake, with ground at 64 or more.
            if ((cellBiome[k] & 8) == 0 || d.sea(k) || fed[k] || lakeOf[k] >= 0 || d.h[k] < 64) continue;
            int gi = gi0 + i, gj = gj0 + j;
            dbgDry++;
            if ((jit(gi, gj, 91) + 1) / 2 > 0.06) continue; // 6% of dry desert cells
            float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            int desertN = 0;
            for (int dd = 0; dd < 8; dd++) {
                int q = i + Drainage.DX[dd] + (j + Drainage.DZ[dd]) * N;
                lo = Math.min(lo, d.h[q]); hi = Math.max(hi, d.h[q]);
                if ((cellBiome[q] & 8) != 0) desertN++;
            }
            dbgHash++;
            // A hollow at most 12 above its lowest neighbour, not too rugged, with desert all around.
            if (d.h[k] > lo + 12 || hi - lo > 34 || desertN < 5) continue;
            dbgHollow++;
            // Only the lowest-scoring candidate within 5 cells gets an oasis.
            boolean clash = false;
            // The clash test reads only the two hash rolls of cells within five cells. All rolls
            // use absolute coordinates, so adjacent regions choose alike.
            for (int dj = -5; dj <= 5 && !clash; dj++) for (int di = -5; di <= 5; di++) {
                if (di == 0 && dj == 0) continue;
                if ((jit(gi + di, gj + dj, 91) + 1) / 2 <= 0.06 && jit(gi + di, gj + dj, 92) < jit(gi, gj, 92)) {
                    clash = true; break;
                }
            }
            if (clash) continue;
            // Radius 6 to 11 blocks, depth 2.2 to 3.7.
            float r = (float) (6.0 + 5.0 * (jit(gi, gj, 93) + 1) / 2);
            float depth = (float) (2.2 + 1.5 * (jit(gi, gj, 94) + 1) / 2);
            float low4 = Float.MAX_VALUE;
            for (int dd = 0; dd < 8; dd += 2) low4 = Math.min(low4, d.h[i + Drainage.DX[dd] + (j + Drainage.DZ[dd]) * N]);
            // Level: a block under the cell or two above the lowest axis neighbour, whichever is lower.
            int level = (int) Math.floor(Math.min(d.h[k], low4 + 2)) - 1;
            // Example: a cell at 80 with a lowest neighbour at 70 gives floor(72) - 1 = 71.
            oases.add(new Oasis((float) px(k), (float) pz(k), r, level, depth, (long) (jit(gi, gj, 95) * 1e12)));
        }
    }

    /** Canals whose body, grown by 8 blocks, crosses the chunk at (x, z); empty before canals() ran. */
    public int[] canalsAt(int x, int z) {
        if (chunkCanals == null) return NONE;
        int[] r = at(chunkCanals, x, z); return r == null ? NONE : r;
    }

    public final int[] dbgCanal = new int[6]; // {villages, land ok, clear of water, river found, canal walked, cherry}
    public final int[] dbgT = new int[4]; // {terrace tries, gradient out of range, gradient ok, unused}
    public double dbgGmax;
    private boolean[] fillCell;
    static final int FG = 8; // fill grid spacing (blocks)
    private float[] fillTop, wetLevel;
    private int fgx0, fgz0, fgw;

    public int dbgNear, dbgLow, dbgFlat, dbgDesert, dbgDry, dbgHash, dbgHollow;

    public int[] terracesAt(int x, int z) {
        if (chunkTerraces == null) return NONE;
        int[] r = at(chunkTerraces, x, z); return r == null ? NONE : r;
    }

    // Village canals and terraces, plus scattered terraces away from villages.
    public void canals(long seed, BiPredicate<Integer, Integer> villageLand,
                       BiPredicate<Integer, Integer> cherryNear, RiceLand riceLand) {
        List<float[]> villages = new ArrayList<>(); // {x,z} of the villages that got a canal attempt
        // Same placement grid as vanilla villages (spacing 34, separation 8, salt 10387312).
        int spacing = 34, separation = 8, salt = 10387312;
        // Village grid cells are 16 * 34 = 544 blocks. The range covers the region plus BAND plus
        // 256 blocks, with one extra cell on each side.
        int lo = Math.floorDiv(bx0 - BAND - 256, 16 * spacing) - 1;
        int hi = Math.floorDiv(bx0 + SIZE + BAND + 256, 16 * spacing) + 1;
        int loz = Math.floorDiv(bz0 - BAND - 256, 16 * spacing) - 1;
        int hiz = Math.floorDiv(bz0 + SIZE + BAND + 256, 16 * spacing) + 1;
        // A single random, reseeded per grid cell, so each result depends only on seed, gx, gz and
        // salt.
        WorldgenRandom rnd = new WorldgenRandom(new LegacyRandomSource(0L));
        for (int gx = lo; gx <= hi; gx++) for (int gz = loz; gz <= hiz; gz++) {
            rnd.m_190058_(seed, gx, gz, salt);
            int cx = gx * spacing + rnd.m_188503_(spacing - separation);
            int cz = gz * spacing + rnd.m_188503_(spacing - separation);
            // The village centre is the middle block of the chosen chunk.
            float vx = cx * 16 + 8, vz = cz * 16 + 8;
            if (vx < bx0 - BAND - 200 || vx > bx0 + SIZE + BAND + 200
                || vz < bz0 - BAND - 200 || vz > bz0 + SIZE + BAND + 200) continue;
            dbgCanal[0]++;
            double vh = heightAt(vx, vz);
            // heightAt is NaN within half a cell of the grid edge, so such villages are skipped.
            if (Double.isNaN(vh) || vh < 64) continue;
            if (!villageLand.test((int) vx, (int) vz)) continue;
            dbgCanal[1]++;
            // A village with water within 44 blocks gets no canal.
            if (nearWater(vx, vz, 44)) continue;
            dbgCanal[2]++;
            villages.add(new float[]{vx, vz});
            canalFor(vx, vz);
            // The terrace roll below passes when jit exceeds -0.2, which is 60% of its range.
            boolean ch = cherryNear.test((int) vx, (int) vz);
            if (ch) dbgCanal[5]++;
            // Most villages near a cherry grove get a terrace on a nearby hillside.
            if (ch && jit(gx, gz, 301) > -0.2) terraceFor(vx, vz, gx * 7919L + gz);
        }
        // Loose terraces come after village terraces, so they can keep clear of them.
        looseTerraces(seed, villages, riceLand);
        // The canal and terrace indices are rebuilt from the full lists on each call. Before the
        // first call, the accessors return NONE.
        chunkCanals = new int[cw * cw][];
        List<List<Integer>> cc = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) cc.add(null);
        for (int i = 0; i < canals.size(); i++) {
            Canal k = canals.get(i);
            mark(cc, k.x0 - 8, k.z0 - 8, k.x1 + 8, k.z1 + 8, i);
        }
        for (int c = 0; c < cw * cw; c++) if (cc.get(c) != null) chunkCanals[c] = cc.get(c).stream().mapToInt(Integer::intValue).toArray();
        chunkTerraces = new int[cw * cw][];
        List<List<Integer>> ct = new ArrayList<>(); for (int c = 0; c < cw * cw; c++) ct.add(null);
        for (int i = 0; i < terraces.size(); i++) {
            Terrace t = terraces.get(i);
            int rr = (int) Math.ceil(t.r * 1.2) + 2;
            mark(ct, (int) t.x - rr, (int) t.z - rr, (int) t.x + rr, (int) t.z + rr, i);
        }
        for (int c = 0; c < cw * cw; c++) if (ct.get(c) != null) chunkTerraces[c] = ct.get(c).stream().mapToInt(Integer::intValue).toArray();
    }

    // Loose terraces: at most one per 1000-block world cell inside the region that has none yet, at the
    // best-scoring hillside sample clear of villages, water and other terraces.
    private void looseTerraces(long seed, List<float[]> villages, RiceLand riceLand) {
        // This CELL shadows the class constant: here it is a 1000-block world cell.
        int CELL = 1000, M = 70, STEP = 24; // cell, region inset, sample spacing (blocks)
        int ax0 = bx0 + M, ax1 = bx0 + SIZE - M, az0 = bz0 + M, az1 = bz0 + SIZE - M;
        for (int cx = Math.floorDiv(ax0, CELL); cx <= Math.floorDiv(ax1, CELL); cx++)
            for (int cz = Math.floorDiv(az0, CELL); cz <= Math.floorDiv(az1, CELL); cz++) {
                int x0 = Math.max(ax0, cx * CELL), x1 = Math.min(ax1, cx * CELL + CELL - 1);
                int z0 = Math.max(az0, cz * CELL), z1 = Math.min(az1, cz * CELL + CELL - 1);
                // Slivers under 60 blocks, where a world cell is clipped by the inset region, get
                // no terrace.
                if (x1 - x0 < 60 || z1 - z0 < 60) continue;
                boolean have = false;
                for (Terrace t : terraces) if (t.x >= x0 && t.x <= x1 && t.z >= z0 && t.z <= z1) { have = true; }
                if (have) continue;
                long cs = seed ^ (cx * 341873128712L + cz * 132897987541L);
                List<double[]> cand = new ArrayList<>(); // {x, z, g, h0, score}
                for (int x = x0; x <= x1; x += STEP) for (int z = z0; z <= z1; z += STEP) {
                    // Samples every 24 blocks with up to 8 blocks of jitter. Swapped arguments and
                    // a second salt keep the two offsets independent.
                    double px = x + jit(x, z, 311) * 8, pz = z + jit(z, x, 312) * 8;
                    double h = heightAt(px, pz);
                    if (Double.isNaN(h) || h < 68 || h > 150) continue;
                    // Central differences over 16 blocks. A NaN neighbour makes g NaN, and the
                    // sample is skipped.
                    double gx = (heightAt(px + 8, pz) - heightAt(px - 8, pz)) / 16;
                    double gz = (heightAt(px, pz + 8) - heightAt(px, pz - 8)) / 16;
                    double g = Math.hypot(gx, gz);
                    if (Double.isNaN(g) || g < 0.15 || g > 0.8) continue;
                    double vd = 1e9;
                    for (float[] v : villages) vd = Math.min(vd, Math.hypot(v[0] - px, v[1] - pz));
                    if (vd < 60) continue;
                    // Lower scores win: slope near 0.4, a 0.3 bonus within 220 blocks of a
                    // village, and up to 0.1 of hash noise as a tiebreak.
                    double score = Math.abs(g - 0.4) + (vd < 220 ? -0.3 : 0) + (jit(x, z, 313) + 1) * 0.05;
                    cand.add(new double[]{px, pz, g, h, score});
                }
                cand.sort((a, b) -> Double.compare(a[4], b[4]));
                int tried = 0;
                scan: for (double[] c : cand) {
                    // At most 40 candidates per cell are tried, and the first terrace built ends
                    // the cell.
                    if (++tried > 40) break;
                    if (nearWater(c[0], c[1], 36)) continue;
                    for (Terrace t : terraces) if (Math.hypot(t.x - c[0], t.z - c[1]) < t.r + 40) continue scan;
                    if (!riceLand.test((int) c[0], (int) c[3], (int) c[1])) continue;
                    // Radius 26 to 40 blocks.
                    float r = (float) (26 + 14 * (jit(cx, cz, 314) + 1) / 2);
                    if (makeTerrace(c[0], c[1], r, cs)) break;
                }
            }
    }

    // Cherry-village terrace: tries bearings at three distances and keeps the slope closest to 0.4.
    private void terraceFor(float vx, float vz, long seed) {
        double bestScore = 1e9; double[] best = null;
        // 48 probes: 16 bearings 22.5 degrees apart, each shifted by up to 0.2 radians, at 70, 95
        // and 120 blocks.
        for (double rad : new double[]{70, 95, 120})
            for (int k = 0; k < 16; k++) {
                double a = k * Math.PI / 8 + jit(seed, k, 302) * 0.2;
                double px = vx + Math.cos(a) * rad, pz = vz + Math.sin(a) * rad;
                double h = heightAt(px, pz);
                if (Double.isNaN(h) || h < 68 || h > 150) continue;
                double gx = (heightAt(px + 8, pz) - heightAt(px - 8, pz)) / 16;
                double gz = (heightAt(px, pz + 8) - heightAt(px, pz - 8)) / 16;
                double g = Math.hypot(gx, gz);
                dbgT[0]++;
                if (Double.isNaN(g) || g < 0.15 || g > 0.8) { if (!Double.isNaN(g)) { dbgT[1]++; dbgGmax = Math.max(dbgGmax, g); } continue; }
                dbgT[2]++;
                if (nearWater(px, pz, 36)) continue;
                boolean clash = false;
                for (Terrace t : terraces) if (Math.hypot(t.x - px, t.z - pz) < t.r + 40) clash = true;
                if (clash) continue;
                double score = Math.abs(g - 0.4);
                if (score < bestScore) { bestScore = score; best = new double[]{px, pz, g}; }
            }
        if (best == null) return;
        float r = (float) (26 + 14 * (jit(seed, 1, 303) + 1) / 2);
        makeTerrace(best[0], best[1], r, seed);
    }

    // Build one terrace: fails where the slope is too gentle, or where the ground around it is missing or
    // below 67.
    private boolean makeTerrace(double px, double pz, float r, long seed) {
        // The gradient here spans 32 blocks, twice the span used for choosing, with a lower floor
        // of 0.08.
        double gx = (heightAt(px + 16, pz) - heightAt(px - 16, pz)) / 32;
        double gz = (heightAt(px, pz + 16) - heightAt(px, pz - 16)) / 32;
        double g = Math.hypot(gx, gz);
        if (Double.isNaN(g) || g < 0.08) return false;
        float ax = (float) (-gx / g), az = (float) (-gz / g); // downhill direction
        // Twelve samples 30 degrees apart, 14 blocks beyond the radius. Any missing sample or one
        // below 67 rejects the site.
        for (int k = 0; k < 12; k++) {
            double a = k * Math.PI / 6;
            double h = heightAt(px + Math.cos(a) * (r + 14), pz + Math.sin(a) * (r + 14));
            if (Double.isNaN(h) || h < 67) return false;
        }
        // Crest = highest sampled surface uphill of the centre.
        double crest = heightAt(px, pz);
        // This d shadows the drainage field within the loop.
        for (double d = 0; d <= r * 2.2; d += 4) {
            double h = heightAt(px - ax * d, pz - az * d);
            if (!Double.isNaN(h)) crest = Math.max(crest, h);
        }
        // Water top: three quarters of the way from the foot up to the crest.
        double foot = heightAt(px + ax * r, pz + az * r);
        // Example: a foot at 70 and a crest at 90 give a water top of 85.
        if (Double.isNaN(foot)) return false;
        // The slope used for ring levels is capped at 0.75.
        Terrace t = new Terrace((float) px, (float) pz, r, ax, az, (float) Math.min(g, 0.75),
            (float) heightAt(px, pz), seed);
        t.top = (float) (foot + (crest - foot) * 0.75);
        terraces.add(t);
        return true;
    }

    // Cheap segment / lake distance tests at one world point.
    private boolean nearWater(double x, double z, double r) {
        for (Segment s : segments) {
            if (x < s.minX - r || x > s.maxX + r || z < s.minZ - r || z > s.maxZ + r) continue;
            // The box already carries the width padding. A sample counts as near within r of its
            // water edge.
            for (int i = 0; i < s.x.length; i++) if (Math.hypot(s.x[i] - x, s.z[i] - z) < r + s.w[i]) return true;
        }
        // sd above -r means inside a lake or within r blocks of its shore. Off a lake's grid, sd
        // reads -99.
        for (Lake l : lakes) if (l.sd(x, z) > -r) return true;
        return false;
    }

    // A canal from the nearest usable river point toward the village: one or two straight runs at the
    // river's level, then a few side ditches near the village end.
    private void canalFor(float vx, float vz) {
        // Only river samples within 260 blocks count. The 270-block box test skips far segments
        // early.
        double best = 260; Segment bs = null; int bi = -1;
        for (Segment s : segments) {
            if (vx < s.minX - 270 || vx > s.maxX + 270 || vz < s.minZ - 270 || vz > s.maxZ + 270) continue;
            for (int i = 0; i < s.x.length; i++) {
                // Samples below sea level or wider than 12 blocks never feed a canal.
                if (s.level[i] < SEA_TOP || s.w[i] > 12) continue;
                double d = Math.hypot(s.x[i] - vx, s.z[i] - vz);
                if (d < best) { best = d; bs = s; bi = i; }
            }
        }
        // A river closer than 50 blocks gets no canal.
        if (bs == null || best < 50) return;
        dbgCanal[3]++;
        int level = (int) Math.floor(bs.level[bi]);
        int sx = (int) Math.floor(bs.x[bi]), sz = (int) Math.floor(bs.z[bi]);
        double dl = Math.hypot(sx - vx, sz - vz);
        int tx = (int) Math.floor(vx + (sx - vx) / dl * 46), tz = (int) Math.floor(vz + (sz - vz) / dl * 46);
        // The first run follows the longer axis. Example: river (100, 10), village (0, 0): target
        // (45, 4), corner (45, 10).
        boolean xFirst = Math.abs(tx - sx) >= Math.abs(tz - sz);
        int kx = xFirst ? tx : sx, kz = xFirst ? sz : tz; // corner between the two runs
        int[] end1 = walk(sx, sz, kx, kz, level, true);
        if (end1 == null) return;
        dbgCanal[4]++;
        Canal a = new Canal(sx, sz, end1[0], end1[1], level, vx, vz);
        int len = Math.abs(end1[0] - sx) + Math.abs(end1[1] - sz);
        Canal b = null;
        int[] far = end1;
        // A second run starts only if the first reached the corner and the corner is not already
        // the target.
        if (end1[0] == kx && end1[1] == kz && (kx != tx || kz != tz)) {
            int[] end2 = walk(kx, kz, tx, tz, level, false);
            if (end2 != null) {
                b = new Canal(kx, kz, end2[0], end2[1], level, vx, vz);
                len += Math.abs(end2[0] - kx) + Math.abs(end2[1] - kz);
                far = end2;
            }
        }
        // Under 24 blocks in total, neither run is kept.
        if (len < 24) return;
        canals.add(a);
        if (b != null) canals.add(b);
        // Side ditches start beside the far end of the last run and run back alongside it.
        int fx = far[0], fz = far[1];
        // The start of the last run, so (ddx, ddz) points along it toward the village end.
        int nx = b != null ? kx : sx, nz = b != null ? kz : sz;
        int ddx = Integer.signum(fx - nx), ddz = Integer.signum(fz - nz);
        int runLen = Math.abs(fx - nx) + Math.abs(fz - nz);
        // Ditches need a last run of at least 12 blocks along exactly one axis.
        if (runLen < 12 || (ddx != 0) == (ddz != 0)) return;
        int px = -ddz, pz = ddx;
        long hs = (long) (vx * 31 + vz * 17);
        // Two to four ditches.
        int count = 2 + (int) ((jit(hs, 3, 81) + 1) / 2 * 2.99);
        // lo and hi start at 0, so the cross ditch always passes the canal's end between the
        // outermost kept ditches.
        int lo = 0, hi = 0;
        // Offsets run +4, -4, +8, -8 across the run.
        for (int i = 0; i < count; i++) {
            int o = 4 * (i / 2 + 1) * (i % 2 == 0 ? 1 : -1); // alternating sides, 4 blocks apart
            int ox = fx + px * o, oz = fz + pz * o;
            double share = 0.55 + 0.45 * (jit(hs, i, 82) + 1) / 2;
            // Each ditch wants 55% to 100% of the run, at least 14 blocks, and is kept only if it
            // walks 10 or more.
            int want = Math.max(14, (int) (runLen * share));
            int[] end = walk(ox, oz, ox - ddx * want, oz - ddz * want, level, false);
            if (end != null && Math.abs(end[0] - ox) + Math.abs(end[1] - oz) >= 10) {
                canals.add(new Canal(ox, oz, end[0], end[1], level, vx, vz));
                lo = Math.min(lo, o); hi = Math.max(hi, o);
            }
        }
        // A cross ditch joining the heads of the side ditches.
        if (hi > lo) canals.add(new Canal(fx + px * lo, fz + pz * lo, fx + px * hi, fz + pz * hi, level, vx, vz));
    }

    // Walks an axis-aligned line in 2-block steps while the ground stays 0.5 to 9 blocks above the level
    // (the first steps off the river are exempt); returns the last good point, or null if none past the start.
    private int[] walk(int x0, int z0, int x1, int z1, int level, boolean fromRiver) {
        int dx = Integer.signum(x1 - x0), dz = Integer.signum(z1 - z0);
        int n = Math.abs(x1 - x0) + Math.abs(z1 - z0);
        int lastX = x0, lastZ = z0;
        // Steps of 2 blocks, and a last step of 1 onto the end when its distance is odd.
        for (int k = 0; k <= n; k = k < n && k + 2 > n ? n : k + 2) {
            int x = x0 + dx * k, z = z0 + dz * k;
            double h = heightAt(x, z);
            if (Double.isNaN(h)) break;
            // The first 12 blocks off a river skip the ground test, letting a canal cut through
            // the bank.
            boolean byRiver = fromRiver && k < 12;
            if (!byRiver && (h < level + 0.5 || h > level + 9)) break;
            lastX = x; lastZ = z;
        }
        // Returning the start alone counts as failure, including when the start itself fails.
        if (lastX == x0 && lastZ == z0) return null;
        return new int[]{lastX, lastZ};
    }

    public int[] baysAt(int x, int z) { int[] r = at(chunkBays, x, z); return r == null ? NONE : r; }

    // Bays: low coastal cells with sea on two to five sides, a hash roll each, kept clear of other
    // bays, deltas and lakes.
    private void bays(int[] lakeOf) {
        int lo = 25, hi = 103;
        // Cells 25 to 102 cover the region plus 224 blocks on each side. The bound of 2 keeps the
        // 3 by 3 neighbourhood inside the grid.
        for (int j = Math.max(2, lo); j < Math.min(N - 2, hi); j++) for (int i = Math.max(2, lo); i < Math.min(N - 2, hi); i++) {
            int k = i + j * N;
            // Only low coast qualifies: ground from 63.5 to 74.
            if (d.sea(k) || lakeOf[k] >= 0 || d.h[k] > 74 || d.h[k] < 63.5) continue;
            int gi = Math.floorDiv(d.x0, CELL) + i, gj = Math.floorDiv(d.z0, CELL) + j;
            // A jit of at least 0.55 passes about 22.5% of cells.
            if (jit(gi, gj, 61) < 0.55) continue;
            double sx = 0, sz = 0; int sea = 0; // summed direction toward the sea neighbours
            for (int dj = -1; dj <= 1; dj++) for (int di = -1; di <= 1; di++)
                if ((di != 0 || dj != 0) && d.sea(k + di + dj * N)) { sx += di; sz += dj; sea++; }
            if (sea < 2 || sea > 5) continue;
            double sl = Math.hypot(sx, sz);
            // Sea on opposite sides can cancel out. A sum shorter than 0.5 gives no direction.
            if (sl < 0.5) continue;
            sx /= sl; sz /= sl;
            int fi = i + (int) Math.round(sx * 2), fj = j + (int) Math.round(sz * 2);
            // The cell two steps toward the sea must itself be sea.
            if (fi < 0 || fj < 0 || fi >= N || fj >= N || !d.sea(fi + fj * N)) continue;
            double u = (jit(gi, gj, 62) + 1) / 2;
            // ra is 18 to 32 blocks; rb is 1.2 to 1.6 times ra.
            float ra = (float) (18 + 14 * u);
            float rb = (float) (ra * (1.2 + 0.4 * (jit(gi, gj, 63) + 1) / 2));
            // The centre sits 0.3 ra inland of the cell node.
            double cx = px(k) - sx * ra * 0.3, cz = pz(k) - sz * ra * 0.3;
            boolean clash = false;
            // Bays keep 360 blocks apart, 160 past any delta's reach, and 60 from any lake shore,
            // dam lakes included.
            for (Bay b : bays) if (Math.hypot(b.x - cx, b.z - cz) < 360) clash = true;
            for (Delta dl : deltas) if (Math.hypot(dl.x - cx, dl.z - cz) < dl.r + 160) clash = true;
            for (Lake lk : lakes) if (lk.sd(cx, cz) > -60) clash = true;
            if (clash) continue;
            bays.add(new Bay((float) cx, (float) cz, (float) sx, (float) sz, ra, rb,
                (float) (4 + 4 * (jit(gi, gj, 64) + 1) / 2)));
        }
    }

    public int[] deltasAt(int x, int z) { int[] r = at(chunkDeltas, x, z); return r == null ? NONE : r; }

    // A delta at a wide, low river mouth: two or three branches fanning out around the flow axis, each
    // a quadratic curve at sea level that runs until it meets sea.
    private void delta(int k, int dn, Segment main) {
        float hw = halfWidth(k);
        // Only wide, low mouths qualify: half-width 4 or more, not a narrow network, ground at
        // most 72.
        if (hw < 4 || narrow[k] || d.h[k] > 72) return;
        // The strongest fed inflow, if low enough, sets the axis together with the mouth.
        int up = -1;
        for (int dd = 0; dd < 8; dd++) {
            int i = k % N + Drainage.DX[dd], j = k / N + Drainage.DZ[dd];
            if (i < 0 || j < 0 || i >= N || j >= N) continue;
            int u = i + j * N;
            if (d.down(u) == k && fed[u] && (up < 0 || d.acc[u] > d.acc[up])) up = u;
        }
        // An inflow above 74 leaves the axis to the mouth cell alone.
        if (up >= 0 && d.h[up] > 74) up = -1;
        double sx = up >= 0 ? (px(up) + px(k)) / 2 : px(k), sz = up >= 0 ? (pz(up) + pz(k)) / 2 : pz(k);
        double mx = px(dn), mz = pz(dn);
        double dl = Math.hypot(mx - sx, mz - sz);
        if (dl < 1) return;
        double ux = (mx - sx) / dl, uz = (mz - sz) / dl;
        int gi = Math.floorDiv(d.x0, CELL) + k % N, gj = Math.floorDiv(d.z0, CELL) + k / N;
        int branches = hw >= 7 ? 3 : 2;
        double reach = 0;
        int made = 0;
        for (int b = 0; b < branches; b++) {
            // Three branches take sides -1, 0 and 1; two take -1 and 1. The middle side becomes a
            // small offset of up to 0.35.
            double side = branches == 3 ? b - 1 : b == 0 ? -1 : 1;
            if (side == 0) side = 0.35 * jit(gi, gj, 41);
            // Each side turns 20 to 40 degrees off the axis.
            double ang = side * Math.toRadians(30 + 10 * jit(gi, gj, 42 + b));
            double tx = ux * Math.cos(ang) - uz * Math.sin(ang), tz = ux * Math.sin(ang) + uz * Math.cos(ang);
            double len = -1;
            // Sea is probed every 8 blocks from 16 to 112 blocks past the first sea node. The
            // branch runs 12 blocks past the hit; a branch with no hit is dropped.
            for (double l = dl + 16; l <= dl + 112; l += 8) {
                int c = cellAt((int) (sx + tx * l), (int) (sz + tz * l));
                if (c >= 0 && d.sea(c)) { len = l + 12; break; }
            }
            if (len < 0) continue;
            double ex = sx + tx * len, ez = sz + tz * len;
            // With the control point on the axis, each quadratic Bézier branch leaves along the
            // axis and bends out toward its end.
            double cx = sx + ux * len * 0.45, cz = sz + uz * len * 0.45; // control point on the axis
            int n = (int) Math.ceil(len / 2) + 1;
            float[] xs = new float[n], zs = new float[n], lv = new float[n], ws = new float[n];
            // Branch half-width is 38% to 62% of the river's, at least 2, and widens from 0.75 to
            // 1.25 times that toward the sea.
            float bw = (float) Math.max(2, hw * (0.38 + 0.12 * (jit(gi, gj, 45 + b) + 1)));
            for (int i = 0; i < n; i++) {
                double t = (double) i / (n - 1);
                double a = (1 - t) * (1 - t), bb = 2 * (1 - t) * t, cc = t * t;
                xs[i] = (float) (a * sx + bb * cx + cc * ex);
                zs[i] = (float) (a * sz + bb * cz + cc * ez);
                lv[i] = SEA_TOP;
                ws[i] = (float) (bw * (0.75 + 0.5 * t));
            }
            Segment s = new Segment(xs, zs, lv, ws, (float) (bw * 1.25), (float) Math.min(5, 1 + 0.35 * bw),
                main.acc * 0.4f);
            int pad = (int) Math.ceil(bw * 1.25) + REACH + 2;
            float minX = Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
                minZ = Math.min(minZ, zs[i]); maxZ = Math.max(maxZ, zs[i]);
            }
            s.minX = (int) Math.floor(minX) - pad; s.minZ = (int) Math.floor(minZ) - pad;
            s.maxX = (int) Math.ceil(maxX) + pad; s.maxZ = (int) Math.ceil(maxZ) + pad;
            segments.add(s);
            reach = Math.max(reach, len);
            made++;
        }
        // The reach is the longest branch; the spread is a fixed 50 degrees.
        if (made > 0) deltas.add(new Delta((float) sx, (float) sz, (float) ux, (float) uz, (float) reach,
            (float) Math.toRadians(50)));
    }

    /** Half-width of a pool's lip along the flow for a stream of half-width w. */
    public static float lipHalf(float w) { return w < 2.6f ? 1.15f : Math.min(w, Math.max(1.2f, w * 0.45f)); }

    // Fall pools: each run of consecutive steps of two blocks or more becomes one pool at its foot,
    // unless the foot is at sea level.
    private void findFalls(Segment s) {
        int n = s.level.length;
        for (int i = 0; i + 1 < n; i++) {
            if (s.level[i] - s.level[i + 1] < 2) continue;
            int j = i + 1;
            while (j + 1 < n && s.level[j] - s.level[j + 1] >= 2) j++;
            // Example: levels 70, 68, 66, 65 form one run from sample 0 to a foot at sample 2,
            // with drop 4 and level 66.
            float lvl = s.level[j], drop = s.level[i] - lvl;
            // A foot at 63 or below gets no pool.
            if (lvl > 63) {
                int a = Math.max(0, j - 1), b = Math.min(n - 1, j + 2);
                double ex = s.x[b] - s.x[a], ez = s.z[b] - s.z[a];
                double el = Math.max(1e-6, Math.hypot(ex, ez));
                double bx = (s.x[j - 1] + s.x[j]) / 2f, bz = (s.z[j - 1] + s.z[j]) / 2f; // the brink
                // The radius reaches at least 1.6 blocks past the brink, so the fall lands inside
                // the pool.
                double reachLip = Math.hypot(s.x[j] - bx, s.z[j] - bz) + 1.6;
                float base = drop < 5 ? 2.3f : 2.8f;
                float r = (float) Math.max(Math.max(base, s.w[j] * 1.4 + 1.4 + Math.min(2.0, drop * 0.08)),
                    reachLip);
                // Depth is 1.2 plus 0.15 per block of drop, at most 4.
                float depth = (float) Math.min(4.0, 1.2 + drop * 0.15);
                Pool pl = new Pool(s.x[j], s.z[j], r, (int) lvl, depth, (float) (ex / el), (float) (ez / el), drop);
                // Below a half-width of 2.6 the lip is 1.15; otherwise 45% of the width, between
                // 1.2 and the width. Example: w 10 gives 4.5.
                pl.lip = lipHalf(s.w[j]);
                pools.add(pl);
            }
            // The loop's i++ resumes after the foot, so one run never yields two pools.
            i = j;
        }
    }

    private int[] at(int[][] idx, int x, int z) {
        // Uses the same floor-by-shift as mark(). Positions outside the indexed area give null,
        // which the public accessors turn into the shared empty array.
        int cx = (x >> 4) - cx0, cz = (z >> 4) - cz0;
        return cx >= 0 && cz >= 0 && cx < cw && cz < cw ? idx[cx + cz * cw] : null;
    }

    public static final double MIN_LENGTH = 800;         // shortest network (blocks) that carries rivers
    public static final double NARROW_SHARE = 0.05;      // share of networks drawn narrow
    public static final double HIGHLAND = 85;            // lowest ground for a spring
    public static final float SPRING_CELLS = 3;          // catchment to spawn a spring

    // --- Derived per-cell river state. ---
    boolean[] longNet, narrow, fed, head;
    int[] toSea;
    int[] order; // Strahler order at fed cells

    /**
     * Channels are exactly the fed cells.
     */
    public boolean channel(int k) { return fed[k]; }

    /** River surface fill on an 8-block grid over the region plus BAND: NaN except near river biomes. */
    private void fillGrid(Biomes biomes, int[] lakeOf, ForkJoinPool pool) {
        // W is (96 + 2048 + 96) / 8 + 1 = 281 points per side.
        fgx0 = bx0 - BAND; fgz0 = bz0 - BAND; fgw = (BAND + SIZE + BAND) / FG + 1;
        int W = fgw;
        byte[] fl = new byte[W * W];
        // Without biome flags every flag stays 0, so the whole fill grid ends up NaN.
        if (biomes != null) pool.submit(() -> IntStream.range(0, W).parallel().forEach(j -> {
            for (int i = 0; i < W; i++)
                fl[i + j * W] = (byte) biomes.at(fgx0 + i * FG >> 2, fgz0 + j * FG >> 2);
        })).join(); // river (1) / sea (2) / swamp (4)
        boolean[] sea = new boolean[W * W];
        for (int j = 0; j < W; j++) for (int i = 0; i < W; i++) {
            int x = fgx0 + i * FG, z = fgz0 + j * FG, k = cellAt(x, z);
            // A point is sea by biome, or by drainage where it is not river biome.
            sea[i + j * W] = (fl[i + j * W] & 2) != 0 || (k >= 0 && d.sea(k) && (fl[i + j * W] & 1) == 0);
        }
        // With no sea at all, every distance reads 281 and every river point fills to 63.
        float[] dist = dist(sea, W, W, false); // distance from the sea, in FG steps
        boolean[] riverMask = new boolean[W * W];
        for (int c = 0; c < W * W; c++) riverMask[c] = (fl[c] & 1) != 0;
        float[] toRiver = dist(riverMask, W, W, false);
        fillTop = new float[W * W];
        for (int j = 0; j < W; j++) for (int i = 0; i < W; i++) {
            int c = i + j * W, x = fgx0 + i * FG, z = fgz0 + j * FG, k = cellAt(x, z);
            // 3.5 steps means within 28 blocks of a river-biome point.
            boolean river = toRiver[c] <= 3.5, swamp = (fl[c] & 4) != 0;
            if (sea[c] || !river || swamp || (k >= 0 && lakeOf[k] >= 0)) { fillTop[c] = Float.NaN; continue; }
            fillTop[c] = (float) Math.min(63, SEA_TOP - 7 + dist[c] * FG / 3.0); // 55 at the sea, rising a third of a block per block, capped at 63
        }
    }

    private int cellAt(int x, int z) {
        int i = Math.floorDiv(x - d.x0, CELL), j = Math.floorDiv(z - d.z0, CELL);
        return i >= 0 && j >= 0 && i < N && j < N ? i + j * N : -1;
    }

    /** Any fill grid point at full height (63) within the given distance of (nearX, nearZ), or null. */
    public int[] someFilledRiver(int nearX, int nearZ, int within) {
        // Row-order scan returning the first match. within is a square half-size, not a radius.
        for (int c = 0; c < fillTop.length; c++) {
            if (Float.isNaN(fillTop[c]) || fillTop[c] < 63) continue;
            int x = fgx0 + (c % fgw) * FG, z = fgz0 + (c / fgw) * FG;
            if (Math.abs(x - nearX) < within && Math.abs(z - nearZ) < within) return new int[]{x, z};
        }
        return null;
    }

    /** Fill surface at a position, bilinear over the defined grid points, or NaN. Where less than the full
     * weight is defined, the result sinks by up to 6 blocks. */
    public double fillAt(double x, double z) {
        double gx = (x - fgx0) / FG, gz = (z - fgz0) / FG;
        int i = (int) Math.floor(gx), j = (int) Math.floor(gz);
        if (i < 0 || j < 0 || i + 1 >= fgw || j + 1 >= fgw) return Double.NaN;
        double fx = gx - i, fz = gz - j, sum = 0, w = 0;
        for (int b = 0; b < 2; b++) for (int a = 0; a < 2; a++) {
            float v = fillTop[i + a + (j + b) * fgw];
            double k = (a == 0 ? 1 - fx : fx) * (b == 0 ? 1 - fz : fz);
            if (!Float.isNaN(v)) { sum += v * k; w += k; }
        }
        if (w < 0.5) return Double.NaN;
        // Partial coverage sinks the surface: a weight of 0.75 lowers it 1.5 blocks, a weight of
        // 0.5 lowers it 3.
        return sum / w - (1 - w) * 6;
    }

    // Wetlands: dry, flat inland cells a little above or at the level of nearby water (a river of order
    // two or more, or a lake), in clusters of at least three cells.
    private void wetlands(float[] L, int[] lakeOf) {
        int NN = N * N;
        wetLevel = new float[NN]; Arrays.fill(wetLevel, Float.NaN);
        float[] cand = new float[NN]; Arrays.fill(cand, Float.NaN);
        for (int k = 0; k < NN; k++) {
            if (d.sea(k) || lakeOf[k] >= 0 || fed[k]) continue;
            float hk = d.valley[k] ? 63f : d.h[k];
            int i = k % N, j = k / N;
            if (i < 2 || j < 2 || i >= N - 2 || j >= N - 2) continue;
            float w = Float.NaN;
            for (int dj = -2; dj <= 2; dj++) for (int di = -2; di <= 2; di++) {
                int q = i + di + (j + dj) * N;
                // Water within two cells means a channel of order 2 or more, or a lake, with a
                // level above SEA_TOP. The lowest level wins.
                boolean water = (fed[q] && order[q] >= 2) || lakeOf[q] >= 0;
                if (water && !Float.isNaN(L[q]) && L[q] > SEA_TOP && (Float.isNaN(w) || L[q] < w)) w = L[q];
            }
            if (Float.isNaN(w)) continue;
            dbgNear++;
            // Ground may sit up to 6 above the water or 1 below it.
            if (hk > w + 6 || hk < w - 1) continue;
            dbgLow++;
            double slope = 0;
            for (int dd = 0; dd < 8; dd += 2) {
                int nb = i + Drainage.DX[dd] + (j + Drainage.DZ[dd]) * N;
                // Sea neighbours read as the cell's own height, so coast cells are not rejected as
                // steep.
                float hn = d.valley[nb] ? 63f : d.sea(nb) ? hk : d.h[nb];
                slope = Math.max(slope, Math.abs(hk - hn));
            }
            if (slope > 5) continue;
            dbgFlat++;
            cand[k] = w;
        }
        // Clusters of at least three cells; a hash roll on the lowest cell decides the whole cluster.
        boolean[] seen = new boolean[NN];
        int[] q = new int[NN];
        int gi0 = Math.floorDiv(d.x0, CELL), gj0 = Math.floorDiv(d.z0, CELL);
        for (int s0 = 0; s0 < NN; s0++) {
            if (seen[s0] || Float.isNaN(cand[s0])) continue;
            int qh = 0, qt = 0;
            q[qt++] = s0; seen[s0] = true;
            while (qh < qt) {
                int c = q[qh++];
                int ci = c % N, cj = c / N;
                for (int dd = 0; dd < 8; dd += 2) {
                    int i = ci + Drainage.DX[dd], j = cj + Drainage.DZ[dd];
                    if (i < 0 || j < 0 || i >= N || j >= N) continue;
                    int k = i + j * N;
                    if (seen[k] || Float.isNaN(cand[k])) continue;
                    seen[k] = true;
                    q[qt++] = k;
                }
            }
            // Clusters of one or two cells never become wetland.
            if (qt >= 3) {
                int lowest = q[0];
                // The lowest cell, with ties broken by index, holds the roll, so a cluster is kept
                // or dropped whole; 55% pass.
                for (int t = 0; t < qt; t++) if (d.h[q[t]] < d.h[lowest] || (d.h[q[t]] == d.h[lowest] && q[t] < lowest)) lowest = q[t];
                if ((jit(gi0 + lowest % N, gj0 + lowest / N, 61) + 1) / 2 > 0.55) continue;
                for (int t = 0; t < qt; t++) wetLevel[q[t]] = cand[q[t]];
            }
        }
    }

    /** Bilinear ground height over the cell centres (valley cells count as 63), or NaN outside the grid. */
    public double heightAt(double x, double z) {
        // Values sit at cell centres, hence the half-cell shift. The result is NaN within half a
        // cell of the grid edge.
        double u = (x - d.x0) / CELL - 0.5, v = (z - d.z0) / CELL - 0.5;
        int i = (int) Math.floor(u), j = (int) Math.floor(v);
        if (i < 0 || j < 0 || i >= N - 1 || j >= N - 1) return Double.NaN;
        double fu = u - i, fv = v - j;
        float a = hv(i + j * N), b = hv(i + 1 + j * N), c = hv(i + (j + 1) * N), e = hv(i + 1 + (j + 1) * N);
        return (a * (1 - fu) + b * fu) * (1 - fv) + (c * (1 - fu) + e * fu) * fv;
    }

    private float hv(int k) { return d.valley[k] ? 63f : d.h[k]; }

    /** Wetland cells as cell-centre positions. */
    public List<int[]> wetlandCells() {
        List<int[]> out = new ArrayList<>();
        for (int k = 0; k < N * N; k++) if (!Float.isNaN(wetLevel[k]))
            out.add(new int[]{d.x0 + (k % N) * CELL + CELL / 2, d.z0 + (k / N) * CELL + CELL / 2});
        return out;
    }

    /** Wetland at a position: {level, weight}, where weight is the bilinear share of wetland corners and
     * the level comes from the heaviest one. Null where no corner is wetland. */
    public double[] wetlandAt(double x, double z) {
        double u = (x - d.x0) / CELL - 0.5, v = (z - d.z0) / CELL - 0.5;
        int i = (int) Math.floor(u), j = (int) Math.floor(v);
        if (i < 0 || j < 0 || i >= N - 1 || j >= N - 1) return null;
        double fu = u - i, fv = v - j, m = 0, lvl = Double.NaN, best = -1;
        int[] ks = {i + j * N, i + 1 + j * N, i + (j + 1) * N, i + 1 + (j + 1) * N};
        double[] wts = {(1 - fu) * (1 - fv), fu * (1 - fv), (1 - fu) * fv, fu * fv};
        for (int t = 0; t < 4; t++) if (!Float.isNaN(wetLevel[ks[t]])) {
            m += wts[t];
            // Ties keep the earlier corner.
            if (wts[t] > best) { best = wts[t]; lvl = wetLevel[ks[t]]; }
        }
        return m > 0 ? new double[]{lvl, m} : null;
    }

    /** Bilinear share [0,1] of low-lying fill cells (below 62.5, not sea, not lake) at this position. */
    public double valleyAt(double x, double z) {
        double u = (x - d.x0) / CELL - 0.5, v = (z - d.z0) / CELL - 0.5;
        int i = (int) Math.floor(u), j = (int) Math.floor(v);
        if (i < 0 || j < 0 || i >= N - 1 || j >= N - 1) return 0;
        double fu = u - i, fv = v - j;
        boolean[] f = fillCell;
        double a = f[i + j * N] ? 1 : 0, b = f[i + 1 + j * N] ? 1 : 0;
        double c = f[i + (j + 1) * N] ? 1 : 0, e = f[i + 1 + (j + 1) * N] ? 1 : 0;
        return (a * (1 - fu) + b * fu) * (1 - fv) + (c * (1 - fu) + e * fu) * fv;
    }

    // --- Derivation. ---

    private void networks() {
        int NN = N * N;
        Integer[] order = new Integer[NN];
        for (int k = 0; k < NN; k++) order[k] = k;
        Arrays.sort(order, (a, b) -> Float.compare(d.fill[b], d.fill[a]));
        float[] len = new float[NN];
        // len[dn] is the longest upstream path ending in dn, in blocks, adding CELL * DL per step.
        for (int k : order) { // longest downhill path length through the cell
            int dn = d.down(k);
            if (dn >= 0) len[dn] = (float) Math.max(len[dn], len[k] + (double) CELL * Drainage.DL[d.dir[k]]);
        }
        int[] outlet = new int[NN];
        boolean[] edge = new boolean[NN];
        toSea = new int[NN];
        // Walking the order backwards sets outlet, edge and toSea of dn before k reads them.
        for (int o = NN - 1; o >= 0; o--) {
            int k = order[o], dn = d.down(k);
            // A cell with no downstream is its own outlet. A direction of -2 sets edge for every
            // cell draining to it.
            if (dn < 0) { outlet[k] = k; edge[k] = d.dir[k] == -2; toSea[k] = 0; }
            else if (d.sea(dn)) { outlet[k] = k; toSea[k] = 1; }
            else { outlet[k] = outlet[dn]; edge[k] = edge[dn]; toSea[k] = toSea[dn] + 1; }
        }
        longNet = new boolean[NN]; narrow = new boolean[NN];
        int gi0 = Math.floorDiv(d.x0, CELL), gj0 = Math.floorDiv(d.z0, CELL);
        for (int k = 0; k < NN; k++) {
            int o = outlet[k];
            // A network is long if its outlet sets edge or its longest path reaches 800 blocks.
            longNet[k] = edge[k] || len[o] >= MIN_LENGTH;
            // One roll per outlet: about 5% of networks are narrow, with every cell of a network
            // alike.
            narrow[k] = (jit(gi0 + o % N, gj0 + o / N, 11) + 1) / 2 < NARROW_SHARE;
        }

        // Channels: springs where land is high with enough catchment; everything below a channel or lake
        // is fed too.
        fed = new boolean[NN]; head = new boolean[NN];
        this.order = new int[NN];
        boolean[] fromAbove = new boolean[NN]; // a fed cell or lake drains into this one
        int[] ordMax = new int[NN], ordCnt = new int[NN]; // Strahler: max upstream order, how many carry it
        for (int k : order) {
            boolean lake = d.lake[k] >= 0;
            // Sea cells and short networks are never fed. A spring also needs ground of 85 or
            // more, catchment of 3 cells, and no lake.
            if (!d.sea(k) && longNet[k]) {
                if (fromAbove[k]) fed[k] = true;                                            // natural inflow
                else if (!lake && d.h[k] >= HIGHLAND && d.acc[k] >= SPRING_CELLS) { fed[k] = true; head[k] = true; } // spring
            }
            if (fed[k])
                // A join of two equal orders bumps; anything else carries the max.
                this.order[k] = ordCnt[k] >= 2 ? ordMax[k] + 1 : Math.max(1, ordMax[k]);
            int dn = d.down(k);
            if (dn >= 0) {
                // Lakes pass feeding on, so a lake's outflow is a channel even with no fed inlet.
                if (fed[k] || lake) fromAbove[dn] = true;
                int o = fed[k] ? this.order[k] : 0;
                // Unfed cells contribute order 0, which never counts in ordCnt.
                if (o > ordMax[dn]) { ordMax[dn] = o; ordCnt[dn] = 1; }
                else if (o > 0 && o == ordMax[dn]) ordCnt[dn]++;
            }
        }
    }

    double wander(int k) {
        int gi = Math.floorDiv(d.x0, CELL) + k % N, gj = Math.floorDiv(d.z0, CELL) + k / N;
        // Width factor 0.7 to 1.3 per cell.
        return 1 + 0.3 * jit(gi, gj, 13);
    }

    public float halfWidth(int k) {
        int o = Math.max(1, order[k]);
        // Example: order 3 with 100 cells of catchment gives 0.6 * 1.7^2 + 0.12 * 100^0.6 = 1.73 +
        // 1.90 = 3.63 blocks.
        double hw = 0.6 * Math.pow(1.7, o - 1) + 0.12 * Math.pow(d.acc[k], 0.6);
        // Narrow networks skip the coastal widening and stay at most 3 blocks.
        if (narrow[k]) return (float) Math.min(hw * 0.45, 3.0);
        // One cell from the sea (toSea 1), the width grows 1.9 times. The cap is 22.
        if (toSea[k] <= 6) hw *= 1 + 0.15 * (7 - toSea[k]);
        return (float) Math.min(22, hw);
    }

    // --- Jittered cell node: absolute world position. ---

    double px(int k) {
        int gi = Math.floorDiv(d.x0, CELL) + k % N, gj = Math.floorDiv(d.z0, CELL) + k / N;
        // Absolute grid coordinates make neighbouring regions agree on every shared node.
        return gi * CELL + CELL / 2.0 + jit(gi, gj, 1) * JITTER;
    }

    double pz(int k) {
        int gi = Math.floorDiv(d.x0, CELL) + k % N, gj = Math.floorDiv(d.z0, CELL) + k / N;
        return gj * CELL + CELL / 2.0 + jit(gi, gj, 2) * JITTER;
    }

    public static double jit(long gi, long gj, int salt) {
        // Odd multipliers and three xor-shift-multiply rounds. Equal inputs always give equal
        // output, whatever the region.
        long h = gi * -7046029254386353131L ^ gj * -4417276706812531889L ^ (long) salt * 1609587929392839161L;
        h ^= h >>> 33; h *= -49064778989728563L; h ^= h >>> 33; h *= -4265267296055464877L; h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53 * 2 - 1; // [-1, 1)
    }

    // --- Segments: one Catmull-Rom span per downstream cell. ---

    /** Build the segment for k -> dn; missing neighbours are mirrored for the tangents. */
    @SuppressWarnings("SuspiciousNameCombination")
    private Segment segment(int k, int dn, int upK, int dn2, float l0, float l1, Lake from, Drainage.Heights hs) {
        double x1 = px(k), z1 = pz(k), x2 = px(dn), z2 = pz(dn);
        // With no upstream neighbour, the tangent point is mirrored through the start (2 * x1 -
        // x2); the far end works the same way.
        double x0 = upK >= 0 ? px(upK) : 2 * x1 - x2, z0 = upK >= 0 ? pz(upK) : 2 * z1 - z2;
        double x3 = dn2 >= 0 ? px(dn2) : 2 * x2 - x1, z3 = dn2 >= 0 ? pz(dn2) : 2 * z2 - z1;
        double len = Math.hypot(x2 - x1, z2 - z1);
        // About one sample per 2 blocks, at least 3: a 32-block span gets 17.
        int n = Math.max(2, (int) Math.ceil(len / 2.0)) + 1;
        float acc = d.acc[k], hw = halfWidth(k);
        // 1 block plus 0.35 per block of half-width, at most 8.
        float depth = (float) Math.min(8, 1.0 + 0.35 * hw);
        float[] xs = new float[n], zs = new float[n], lv = new float[n], ws = new float[n];
        // Width ramps from this cell's wander to the destination's over the span.
        double wa = wander(k), wb = !d.sea(dn) && channel(dn) ? wander(dn) : wa;
        float maxW = 0;
        for (int i = 0; i < n; i++) {
            double t = (double) i / (n - 1);
            xs[i] = (float) cr(x0, x1, x2, x3, t);
            zs[i] = (float) cr(z0, z1, z2, z3, t);
            double f = wa + (wb - wa) * (3 * t * t - 2 * t * t * t); // smooth join at the ends
            // Springs start narrow and widen over the first part of the span.
            if (head[k]) f *= 0.55 + 0.45 * Math.min(1.0, t * 2.5);
            // Width never drops below 0.6. A spring starts at 55% of normal width and reaches full
            // width at t = 0.4.
            ws[i] = (float) Math.max(0.6, hw * f);
            maxW = Math.max(maxW, ws[i]);
        }

        // Level: non-increasing, kept a block below the lowest ground at the centre and both banks,
        // never below the downstream level. Samples inside the source lake don't lower it.
        double cur = l0;
        for (int i = 0; i < n; i++) {
            // Ground is read at even samples and the last, only at least 2 blocks outside the
            // source lake's shore, so the lake bed does not pull the level down.
            if ((i % 2 == 0 || i == n - 1) && (from == null || from.sd(xs[i], zs[i]) < -2)) {
                int a = Math.max(0, i - 1), b = Math.min(n - 1, i + 1);
                double tx = xs[b] - xs[a], tz = zs[b] - zs[a], tl = Math.hypot(tx, tz);
                // This is the normal to the local chord. A zero chord leaves it at zero, so the
                // centre is read three times.
                double nx = tl < 1e-6 ? 0 : -tz / tl, nz = tl < 1e-6 ? 0 : tx / tl;
                double off = ws[i] + 1.5; // just past the full-width footprint
                double g = hs.at((int) Math.floor(xs[i]), (int) Math.floor(zs[i]));
                g = Math.min(g, hs.at((int) Math.floor(xs[i] + nx * off), (int) Math.floor(zs[i] + nz * off)));
                g = Math.min(g, hs.at((int) Math.floor(xs[i] - nx * off), (int) Math.floor(zs[i] - nz * off)));
                // Example: lowest ground at 70.3 caps the level at 69.
                cur = Math.min(cur, Math.floor(g) - 1);
            }
            // Clamping after the lowering keeps every sample at or above the downstream level.
            cur = Math.max(cur, l1);
            lv[i] = (float) cur;
        }
        Segment s = new Segment(xs, zs, lv, ws, maxW, depth, acc);
        float minX = Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
            minZ = Math.min(minZ, zs[i]); maxZ = Math.max(maxZ, zs[i]);
        }
        int pad = (int) Math.ceil(maxW) + REACH + 2; // widest half-width + reach + margin
        s.minX = (int) Math.floor(minX) - pad; s.minZ = (int) Math.floor(minZ) - pad;
        s.maxX = (int) Math.ceil(maxX) + pad; s.maxZ = (int) Math.ceil(maxZ) + pad;
        return s;
    }

    private static double cr(double c0, double c1, double c2, double c3, double t) {
        double t2 = t * t, t3 = t2 * t;
        // At t = 0 this gives c1 and at t = 1 gives c2, so consecutive spans meet at the cell
        // nodes.
        return 0.5 * ((2 * c1) + (-c0 + c2) * t + (2 * c0 - 5 * c1 + 4 * c2 - c3) * t2 + (-c0 + 3 * c1 - 3 * c2 + c3) * t3);
    }

    // --- Lakes ---

    /** Trace lake grids from the drainage's lake cells; returns lakeOf[k] (index into lakes, or -1). */
    private int[] refineLakes(ThreadLocal<Drainage.Heights> hs, ForkJoinPool pool) {
        int NN = N * N, count = d.lakeLevel.length;
        int[] out = new int[NN]; Arrays.fill(out, -1);
        if (count == 0) return out;
        // Per-lake bounding box in cells.
        int[] mi = new int[count], mj = new int[count], xi = new int[count], xj = new int[count];
        Arrays.fill(mi, N); Arrays.fill(mj, N); Arrays.fill(xi, -1); Arrays.fill(xj, -1);
        for (int k = 0; k < NN; k++) {
            int l = d.lake[k];
            if (l < 0) continue;
            int i = k % N, j = k / N;
            mi[l] = Math.min(mi[l], i); mj[l] = Math.min(mj[l], j);
            xi[l] = Math.max(xi[l], i); xj[l] = Math.max(xj[l], j);
        }
        // Keep lakes that overlap the central band and don't touch the grid's outer ring.
        int lo = 29, hi = 99;
        List<Integer> keep = new ArrayList<>();
        for (int l = 0; l < count; l++) {
            // Cell 29 starts 96 blocks before the region and cell 99 ends 128 past it. A lake
            // whose box touches that band and stays off the outer ring is traced.
            if (xi[l] >= lo && mi[l] <= hi && xj[l] >= lo && mj[l] <= hi && mi[l] > 0 && mj[l] > 0 && xi[l] < N - 1 && xj[l] < N - 1) keep.add(l);
        }
        Lake[] made = new Lake[count];
        // made is indexed by drainage lake, so lakes are added in lake order regardless of
        // completion order.
        pool.submit(() -> keep.parallelStream().forEach(l -> {
            made[l] = traceLake(l, mi[l], mj[l], xi[l], xj[l], hs.get());
        })).join();
        int[] idx = new int[count]; Arrays.fill(idx, -1);
        for (int l : keep) {
            if (made[l] != null) { idx[l] = lakes.size(); lakes.add(made[l]); }
        }
        // Drainage lakes not kept, or failing to trace, map to -1.
        for (int k = 0; k < NN; k++) if (d.lake[k] >= 0) out[k] = idx[d.lake[k]];
        return out;
    }

    /** Trace one lake: from the drainage's level downward, the highest level whose flood from the lowest
     * point stays inside the sampled box. Null for tiny or uncontained basins. */
    private Lake traceLake(int l, int i0, int j0, int i1, int j1, Drainage.Heights hs) {
        // The box reaches one cell beyond the lake's cells on every side.
        int bx = d.x0 + (i0 - 1) * CELL, bz = d.z0 + (j0 - 1) * CELL;
        int sx = (i1 - i0 + 3) * CELL, sz = (j1 - j0 + 3) * CELL;
        int step = 8;                                          // sample spacing grows with lake size
        while (Math.max(sx, sz) / step > 96) step += 8;        // (at most 96 samples per side)
        // Example: a lake 40 cells wide gives a 1376-block box; step 8 would need 172 samples, so
        // step becomes 16 and w becomes 87.
        int w = sx / step + 1, h = sz / step + 1;
        float[] g = new float[w * h];
        float min = Float.MAX_VALUE; int seed = -1;
        for (int b = 0; b < h; b++) for (int a = 0; a < w; a++) {
            int x = bx + a * step, z = bz + b * step;
            g[a + b * w] = (float) hs.at(x, z);
            // Plain division suffices: kept lakes start at cell 1 or more, so no sample lies
            // before d.x0.
            int ci = (x - d.x0) / CELL, cj = (z - d.z0) / CELL;
            boolean inside = ci >= 0 && cj >= 0 && ci < N && cj < N && d.lake[ci + cj * N] == l;
            if (inside && g[a + b * w] < min) { min = g[a + b * w]; seed = a + b * w; }
        }
        if (seed < 0) return null;
        int level = (int) Math.floor(d.lakeLevel[l]);
        boolean[] in = new boolean[w * h];
        int[] q = new int[w * h];
        // Levels are tried from the drainage level downward. The first whose flood never reaches
        // the box edge wins.
        for (; level > min + 1; level--) {
            Arrays.fill(in, false);
            int qh = 0, qt = 0, area = 0;
            boolean leak = false;
            q[qt++] = seed; in[seed] = true;
            while (qh < qt) {
                int c = q[qh++]; area++;
                int a = c % w, b = c / w;
                if (a == 0 || b == 0 || a == w - 1 || b == h - 1) { leak = true; break; }
                // The flood is 4-connected through samples strictly below the level. The edge
                // check on dequeue keeps neighbour indices in range.
                for (int k : new int[]{c - 1, c + 1, c - w, c + w}) if (!in[k] && g[k] < level) { in[k] = true; q[qt++] = k; }
            }
            if (!leak) {
                // 2048 square blocks equals 32 samples at step 8.
                if (area * step * step < 2048) return null; // too small to be a lake
                // Example: 400 samples at step 8 give 2.5 + 0.035 * 20 * 8 = 8.1 blocks.
                return new Lake(level, bx, bz, step, w, h, signedDistance(in, w, h, step),
                    (float) Math.min(10, 2.5 + 0.035 * Math.sqrt(area) * step)); // deeper for larger lakes
            }
        }
        return null;
    }

    /** Signed distance field (blocks): positive inside, negative outside. */
    private static float[] signedDistance(boolean[] in, int w, int h, int step) {
        float[] di = dist(in, w, h, true), dout = dist(in, w, h, false), sd = new float[w * h];
        // The shore falls halfway between samples: a wet sample beside dry land reads +0.5 step,
        // and a dry one beside water reads -0.5 step.
        for (int c = 0; c < w * h; c++) sd[c] = (in[c] ? di[c] - 0.5f : -(dout[c] - 0.5f)) * step;
        return sd;
    }

    /**
     * Two-pass chamfer distance, 1 per axis step and 1.4142 per diagonal, measured from cells
     * whose in[] differs from inside.
     */
    private static float[] dist(boolean[] in, int w, int h, boolean inside) {
        final float INF = 1e6f, D = 1.4142f;
        float[] t = new float[w * h];
        for (int c = 0; c < w * h; c++) t[c] = in[c] == inside ? INF : 0f;
        for (int b = 0; b < h; b++) for (int a = 0; a < w; a++) { // forward sweep
            int c = a + b * w;
            if (t[c] == 0) continue;
            if (a > 0) t[c] = Math.min(t[c], t[c - 1] + 1);
            if (b > 0) t[c] = Math.min(t[c], t[c - w] + 1);
            if (a > 0 && b > 0) t[c] = Math.min(t[c], t[c - w - 1] + D);
            if (a < w - 1 && b > 0) t[c] = Math.min(t[c], t[c - w + 1] + D);
        }
        for (int b = h - 1; b >= 0; b--) for (int a = w - 1; a >= 0; a--) { // backward sweep
            int c = a + b * w;
            if (t[c] == 0) continue;
            if (a < w - 1) t[c] = Math.min(t[c], t[c + 1] + 1);
            if (b < h - 1) t[c] = Math.min(t[c], t[c + w] + 1);
            if (a < w - 1 && b < h - 1) t[c] = Math.min(t[c], t[c + w + 1] + D);
            if (a > 0 && b < h - 1) t[c] = Math.min(t[c], t[c + w - 1] + D);
        }
        for (int c = 0; c < w * h; c++) if (t[c] >= INF) t[c] = Math.max(w, h); // no source cell at all
        return t;
    }

}
