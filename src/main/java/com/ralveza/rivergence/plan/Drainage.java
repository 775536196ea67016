package com.ralveza.rivergence.plan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * <p>Drainage over a square grid of sampled heights: ocean, filled depressions, flow
 * directions, flow accumulation and lakes.</p>
 *
 * <p>Pure, so it can be tested directly.</p>
 */
public final class Drainage {

    /** Height below which a cell counts as low; also the fill level of ocean cells. */
    public static final double SEA = 62.5;

    /** Cells where rivers already run, or null; these never count as wide open water. */
    private final boolean[] riverCells;

    /** Least area, in blocks, an enclosed ocean basin needs to stay ocean. */
    static final double SEA_AREA = 98304.0;

    /** Least rise of the filled surface per step. */
    private static final double EPS = 0.001;
    /** Least depth of a lake. */
    private static final double LAKE_DEPTH = 1.5;
    /** Least number of cells in a lake. */
    private static final int LAKE_CELLS = 4;

    /** The eight neighbours. */
    static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    /**
     * Even indices are the four axis neighbours. d and (d + 4) & 7 point in opposite directions.
     */
    static final int[] DZ = {0, 1, 1, 1, 0, -1, -1, -1};
    /** Length of a step; odd directions are diagonal. */
    static final double[] DL = {1, Math.sqrt(2), 1, Math.sqrt(2), 1, Math.sqrt(2), 1, Math.sqrt(2)};

    /**
     * Grid origin in blocks, blocks per cell, and cells per side. Cell k is at column k % n, row k
     * / n.
     */
    public final int x0, z0, cell, n;
    /** The terrain, as sampled. */
    public final float[] h;
    /** The same, with its depressions raised to their spillways. */
    public final float[] fill;
    /** Direction of descent, index into {@link #DX}, {@code -1} at an ocean cell, {@code -2} where there is none. */
    public final byte[] dir;
    /** Low cells that are neither ocean nor wide open water. */
    public final boolean[] valley;
    /** How many cells drain through each cell, itself included. */
    public final float[] acc;
    /** Lake id per cell, or {@code -1}. */
    public final int[] lake;
    /** Surface of each lake: its highest filled level, rounded down. */
    public float[] lakeLevel = new float[0];
    /** Cells each lake holds. */
    public int[] lakeArea = new int[0];
    /** Time spent sampling the heights, in nanoseconds. */
    public long sampleNanos;
    /**
     * Carries the time out of sample(), which has to run before this object exists.
     */
    private static long lastSample;
    /** Per cell, the direction back to the cell the flood reached it from, or -1. */
    private byte[] par;

    /** Samples {@code hs} over a window and builds the picture. */
    public Drainage(int x0, int z0, int cell, int n, Heights hs) {
        // Sampling happens inside the this(...) arguments, because nothing may run before that
        // call.
        this(x0, z0, cell, n, sample(x0, z0, cell, n, hs), 0);
        this.sampleNanos = lastSample;
    }

    private static float[] sample(int x0, int z0, int cell, int n, Heights hs) {
        long t0 = System.nanoTime();
        float[] h = new float[n * n];
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // Each cell is sampled at its centre. For cell 16 and i = 2, that is x0 + 40.
                h[i + j * n] = (float) hs.at(x0 + i * cell + cell / 2, z0 + j * cell + cell / 2);
            }
        }
        lastSample = System.nanoTime() - t0;
        return h;
    }

    /** Builds from already-sampled terrain. */
    public Drainage(int x0, int z0, int cell, int n, float[] heights, int unused) {
        // The int only selects this overload.
        this(x0, z0, cell, n, heights, (boolean[]) null);
    }

    /**
     * @param riverCells where rivers already run, or null. These are never taken as
     *                   wide open water.
     */
    public Drainage(int x0, int z0, int cell, int n, float[] heights, boolean[] riverCells) {
        this.riverCells = riverCells;
        this.x0 = x0;
        this.z0 = z0;
        this.cell = cell;
        this.n = n;
        int N = n * n;
        this.h = heights;
        this.fill = new float[N];
        this.dir = new byte[N];
        this.acc = new float[N];
        this.lake = new int[N];
        this.valley = new boolean[N];
        // Order matters. directions() needs fill, dir and par from flood(); accumulate() needs
        // dir; findLakes() needs fill and valley.
        flood();
        directions();
        accumulate();
        findLakes();
    }

    /** Ocean cells are the ones marked with direction {@code -1}. */
    public boolean sea(int k) {
        return dir[k] == -1;
    }

    // --- Filling the depressions --------------------------------------------------------

    /**
     * Finds the ocean, then fills depressions.
     *
     * <p>Ocean grows from wide low cells below 50.5 through other wide low cells. An
     * ocean basin that touches no edge and is smaller than {@link #SEA_AREA} goes back
     * to land.</p>
     *
     * <p>Then a priority flood from the ocean and the grid edge raises every depression
     * to its spillway and records for each cell the neighbour it was reached from.</p>
     */
    private void flood() {
        int N = n * n;

        boolean[] done = new boolean[N];

        boolean[] low = new boolean[N];
        // With SEA at 62.5, whole-block heights of 62 or less count as low.
        for (int k = 0; k < N; k++) low[k] = h[k] < SEA;

        // Wide water: low cells in the interior of low ground, or low cells not bordering
        // such interior at all, leaving out known river cells.
        boolean[] core = new boolean[N];
        // True when every neighbour inside the grid is low. Neighbours outside the grid do not
        // count against it.
        for (int k = 0; k < N; k++) core[k] = low[k] && allAround(low, k, true);
        boolean[] wide = new boolean[N];
        // A low cell that borders core without being core is not wide, so it ends up in valley.
        for (int k = 0; k < N; k++) wide[k] = low[k] && (core[k] || !allAround(core, k, false)) && (riverCells == null || !riverCells[k]);

        // Seed the ocean from deep wide water and grow it through wide water.
        boolean[] ocean = new boolean[N];
        ArrayDeque<Integer> oq = new ArrayDeque<>();
        for (int k = 0; k < N; k++) {
            // Wide water with no 4-way path to a cell below 50.5 never becomes ocean.
            if (wide[k] && h[k] < 50.5) {
                ocean[k] = true;
                oq.add(k);
            }
        }
        while (!oq.isEmpty()) {
            int c = oq.poll(), ci = c % n, cj = c / n;
            // Only the four axis neighbours are used, so water touching only diagonally stays
            // separate.
            for (int d = 0; d < 8; d += 2) {
                int i = ci + DX[d], j = cj + DZ[d];
                if (i < 0 || j < 0 || i >= n || j >= n) continue;
                int k = i + j * n;
                if (!ocean[k] && wide[k]) {
                    ocean[k] = true;
                    oq.add(k);
                }
            }
        }
        int[] comp = new int[N];
        Arrays.fill(comp, -1);
        for (int s0 = 0; s0 < N; s0++) {
            if (!ocean[s0] || comp[s0] >= 0) continue;
            List<Integer> cells = new ArrayList<>();
            boolean edge = false;
            oq.add(s0);
            comp[s0] = s0;
            while (!oq.isEmpty()) {
                int c = oq.poll(), ci = c % n, cj = c / n;
                cells.add(c);
                if (ci == 0 || cj == 0 || ci == n - 1 || cj == n - 1) edge = true;
                for (int d = 0; d < 8; d += 2) {
                    int i = ci + DX[d], j = cj + DZ[d];
                    if (i < 0 || j < 0 || i >= n || j >= n) continue;
                    int k = i + j * n;
                    if (!ocean[k] || comp[k] >= 0) continue;
                    comp[k] = s0;
                    oq.add(k);
                }
            }
            // A small enclosed basin is returned to land.
            if (!edge && (double) cells.size() * cell * cell < SEA_AREA) {
                for (int c : cells) ocean[c] = false;
            }
        }

        // Wide cells dropped from the ocean are not valley either, so they can still become lakes.
        for (int k = 0; k < N; k++) valley[k] = low[k] && !ocean[k] && !wide[k];

        PriorityQueue<long[]> q = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));

        for (int k = 0; k < N; k++) {
            int i = k % n, j = k / n;
            boolean edge = i == 0 || j == 0 || i == n - 1 || j == n - 1;
            if (ocean[k]) {
                fill[k] = (float) SEA;
                dir[k] = -1;
            } else if (edge) {
                fill[k] = h[k];
                dir[k] = -2;
            } else
                continue;
            done[k] = true;
            q.add(new long[]{key(fill[k]), k});
        }

        par = new byte[N];
        Arrays.fill(par, (byte) -1);

        // Priority flood: each cell is raised at least EPS per step above the cell it was
        // reached from, and remembers that cell's direction.
        while (!q.isEmpty()) {
            long[] top = q.poll();
            int c = (int) top[1];
            int ci = c % n, cj = c / n;
            for (int d = 0; d < 8; d++) {
                int i = ci + DX[d], j = cj + DZ[d];
                if (i < 0 || j < 0 || i >= n || j >= n) continue;
                int k = i + j * n;
                if (done[k]) continue;
                done[k] = true;
                // For fill[c] = 70, h = 65 and a diagonal step, this gives 70 + 0.001 × 1.414 ≈
                // 70.0014.
                fill[k] = (float) Math.max(h[k], fill[c] + EPS * DL[d]);
                // This points back to c. A step east (d = 0) stores 4, which is west.
                par[k] = (byte) ((d + 4) & 7);
                // Raised cells never come out before the cell that raised them.
                long kk = fill[k] > h[k] ? Math.max(top[0], key(fill[k] - 0.01 * (fill[k] - h[k]))) : key(fill[k]);
                q.add(new long[]{kk, k});
            }
        }
    }

    private boolean allAround(boolean[] m, int k, boolean all) {
        int ci = k % n, cj = k / n;
        for (int d = 0; d < 8; d++) {
            int i = ci + DX[d], j = cj + DZ[d];
            if (i >= 0 && j >= 0 && i < n && j < n && (all ? !m[i + j * n] : m[i + j * n])) return false;
        }
        return true;
    }

    /** Fixed-point priority key for a height. */
    private static long key(double f) {
        // The +1000 keeps keys positive for heights above -1000, and 1e5 resolves 0.00001. For
        // example, 62.5 becomes 106250000.
        return (long) ((f + 1000) * 1e5);
    }

    // --- Direction of flow --------------------------------------------------------------

    /**
     * Raised cells follow the {@code par} tree the flood left behind; the others take the
     * steepest descent on the filled surface, or {@code -2} if there is none.
     */
    private void directions() {
        for (int k = 0; k < n * n; k++) {
            // Cells the flood reached still hold 0 from allocation; the ocean and edge seeds keep
            // -1 and -2.
            if (dir[k] >= 0) {
                // Seeds have no par entry. A raised cell always has a par entry and follows it.
                if (fill[k] > h[k] && par[k] >= 0) {
                    dir[k] = par[k];
                    continue;
                }
                int ci = k % n, cj = k / n;
                // Starting at 0 accepts only strict descent, so a flat neighbourhood gives -2.
                double best = 0;
                int bd = -2;
                for (int d = 0; d < 8; d++) {
                    int i = ci + DX[d], j = cj + DZ[d];
                    if (i < 0 || j < 0 || i >= n || j >= n) continue;
                    double s = (fill[k] - fill[i + j * n]) / DL[d];
                    if (s > best) {
                        best = s;
                        bd = d;
                    }
                }
                dir[k] = (byte) bd;
            }
        }
    }

    /** The index of this cell's downstream neighbour, or -1. */
    public int down(int k) {
        // Ocean cells and cells with no descent both return -1.
        if (dir[k] < 0) return -1;
        int i = k % n + DX[dir[k]], j = k / n + DZ[dir[k]];
        return i + j * n;
    }

    // --- Flow accumulation --------------------------------------------------------------

    /**
     * Sort by filled height, highest first, then push each cell's count into what it
     * drains into.
     */
    private void accumulate() {
        int N = n * n;
        Integer[] order = new Integer[N];
        for (int k = 0; k < N; k++) order[k] = k;
        // Every downstream cell has a strictly lower fill, so taking the highest first gives each
        // cell its full count before passing it on.
        Arrays.sort(order, (a, b) -> Float.compare(fill[b], fill[a]));
        Arrays.fill(acc, 1f);
        for (int k : order) {
            int d = down(k);
            if (d >= 0) acc[d] += acc[k];
        }
    }

    // --- Lakes --------------------------------------------------------------------------

    /**
     * Finds lakes: connected groups of non-ocean, non-valley cells raised at least 0.8
     * by the flood, kept when they have at least {@link #LAKE_CELLS} cells and are at
     * least {@link #LAKE_DEPTH} deep.
     */
    private void findLakes() {
        int N = n * n;
        Arrays.fill(lake, -1);
        float[] lv = new float[64];
        int[] ar = new int[64];
        int count = 0;
        boolean[] seen = new boolean[N];
        ArrayDeque<Integer> q = new ArrayDeque<>();
        List<Integer> cells = new ArrayList<>();
        for (int s = 0; s < N; s++) {
            // Ocean and valley cells never join a lake. Edge cells keep fill equal to h, so they
            // never qualify either.
            if (seen[s] || dir[s] == -1 || valley[s] || fill[s] - h[s] < 0.8) continue;
            cells.clear();
            q.add(s);
            seen[s] = true;
            float level = 0, depth = 0;
            while (!q.isEmpty()) {
                int c = q.poll();
                cells.add(c);
                level = Math.max(level, fill[c]);
                depth = Math.max(depth, fill[c] - h[c]);
                int ci = c % n, cj = c / n;
                // Lakes join only through the four axis neighbours.
                for (int d = 0; d < 8; d += 2) {
                    int i = ci + DX[d], j = cj + DZ[d];
                    if (i < 0 || j < 0 || i >= n || j >= n) continue;
                    int k = i + j * n;
                    if (seen[k] || dir[k] == -1 || valley[k] || fill[k] - h[k] < 0.8) continue;
                    seen[k] = true;
                    q.add(k);
                }
            }
            // For example, a group of 3 cells is dropped however deep it is.
            if (cells.size() < LAKE_CELLS || depth < LAKE_DEPTH) continue;
            // The arrays start at 64 and double whenever they fill up.
            if (count == lv.length) {
                lv = Arrays.copyOf(lv, count * 2);
                ar = Arrays.copyOf(ar, count * 2);
            }
            // Lake levels are whole blocks.
            lv[count] = (float) Math.floor(level);
            ar[count] = cells.size();
            for (int c : cells) lake[c] = count;
            count++;
        }
        this.lakeLevel = Arrays.copyOf(lv, count);
        this.lakeArea = Arrays.copyOf(ar, count);
    }

    public interface Heights {
        double at(int x, int z);
    }
}
