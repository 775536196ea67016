package com.ralveza.rivergence.ripple.sim;

import java.util.Arrays;

/**
 * Per column distance from water over shore land (beach and glossy columns). Water columns are
 * the sources; land takes a distance only at the level of the water that reaches it. Columns
 * of shore land within {@link #MAX_REACH} of water are collected as wet columns. Enclosed ponds
 * and small enclosed land pockets are left out of the field.
 */
public final class ShoreMap {

    /**
     * Kind codes for kind. ignorePonds rewrites small enclosed water to OTHER before any field is
     * seeded.
     */
    public static final byte OTHER = 0;
    public static final byte WATER = 1;
    public static final byte BEACH = 2;
    public static final byte GLOSSY = 3;

    /** How far from the water shore land still counts as wet. */
    public static final float MAX_REACH = 5.5f;
    public static final float FAR = 6.0f;

    public final int size;
    public final int originX;
    public final int originZ;
    /** Row-major kinds (BEACH/GLOSSY are land worth tracking, i.e. water within a few blocks). */
    public final byte[] kind;
    /** Surface block y per column, the level a wave edge runs along. */
    public final short[] top;
    /**
     * 99 marks a column with no field. Every reader tests >= 90 rather than equality.
     */
    private final float[] dist; // distance to the nearest water column
    /**
     * Read only where dist < 90. tryInto copies it outward, so field land carries the surface y of
     * the water it came from.
     */
    private final short[] level; // surface y of the water column that owns dist
    /** Row-major indices of the shore land columns within {@link #MAX_REACH} of water. */
    public int[] wetColumns = new int[0];

    public ShoreMap(int size, int originX, int originZ) {
        this.size = size;
        this.originX = originX;
        this.originZ = originZ;
        int n = size * size;
        kind = new byte[n];
        top = new short[n];
        dist = new float[n];
        level = new short[n];
    }

    /**
     * Expects kind and top to be filled. Rebuilds dist, level and wetColumns from scratch on each
     * call.
     */
    public void compute() {
        int n = size * size;
        // Runs before seeding because it rewrites kind, so removed ponds start no field.
        ignorePonds();
        for (int k = 0; k < n; k++) {
            if (kind[k] == WATER) {
                dist[k] = 0f;
                level[k] = top[k];
            } else {
                dist[k] = 99f;
            }
        }
        // two forward/backward sweeps with unit steps, diagonals included
        float step = 1f;
        // Every step costs 1, diagonals included, so distance counts chessboard moves. The second
        // pass carries values along paths that turn back against the first pass's sweep order,
        // which the level match can force.
        for (int pass = 0; pass < 2; pass++) {
            for (int j = 0; j < size; j++) {
                for (int i = 0; i < size; i++) {
                    int k = j * size + i;
                    relax(k, i - 1, j, step);
                    relax(k, i, j - 1, step);
                    relax(k, i - 1, j - 1, step);
                    relax(k, i + 1, j - 1, step);
                }
            }
            for (int j = size - 1; j >= 0; j--) {
                for (int i = size - 1; i >= 0; i--) {
                    int k = j * size + i;
                    relax(k, i + 1, j, step);
                    relax(k, i, j + 1, step);
                    relax(k, i + 1, j + 1, step);
                    relax(k, i - 1, j + 1, step);
                }
            }
        }
        // small land pockets enclosed by water get no field
        ignoreIslets();
        // Land field values are whole steps no larger than 6. Dist 6 gives 6 - 0.5 = 5.5 and still
        // counts, while an islet reset to 99 never does. Counting first sizes the array exactly.
        int wetCount = 0;
        for (int k = 0; k < n; k++) {
            // -0.5 measures from the water's block edge rather than its centre
            if (isShoreLand(kind[k]) && dist[k] - 0.5f <= MAX_REACH) wetCount++;
        }
        wetColumns = new int[wetCount];
        int wi = 0;
        for (int k = 0; k < n; k++) {
            if (isShoreLand(kind[k]) && dist[k] - 0.5f <= MAX_REACH) wetColumns[wi++] = k;
        }
    }

    /**
     * Clears the field on non-water components that touch no edge of the map and have fewer
     * than {@link #MIN_LAND} columns.
     */
    private void ignoreIslets() {
        int n = size * size;
        // Ids only mark visited columns. Water is never labelled, and OTHER columns join land
        // components.
        int[] comp = new int[n];
        Arrays.fill(comp, -1);
        // Each column is queued at most once, so n slots suffice and tail ends as the component
        // size.
        int[] queue = new int[n];
        int id = 0;
        for (int start = 0; start < n; start++) {
            if (kind[start] == WATER || comp[start] >= 0) continue;
            int head = 0, tail = 0, count = 0;
            boolean edge = false;
            queue[tail++] = start;
            comp[start] = id;
            while (head < tail) {
                int k = queue[head++];
                count++;
                int i = k % size, j = k / size;
                // Components reaching the border are kept, since they may continue past the map.
                if (i == 0 || j == 0 || i == size - 1 || j == size - 1) edge = true;
                int[] nb = {i > 0 ? k - 1 : -1, i < size - 1 ? k + 1 : -1,
                        j > 0 ? k - size : -1, j < size - 1 ? k + size : -1};
                for (int q : nb) {
                    if (q >= 0 && kind[q] != WATER && comp[q] < 0) {
                        comp[q] = id;
                        queue[tail++] = q;
                    }
                }
            }
            // The comparison is strict, so a pocket of exactly MIN_LAND columns keeps its field.
            // Only dist is reset; level stays, but it is read only where dist < 90.
            if (!edge && count < MIN_LAND) {
                for (int t = 0; t < tail; t++) dist[queue[t]] = 99f;
            }
            id++;
        }
    }

    /**
     * Turns water bodies that touch no edge of the map and have fewer than {@link #MIN_SEA}
     * columns into {@link #OTHER}, so such ponds seed no field.
     */
    private void ignorePonds() {
        int n = size * size;
        boolean[] seen = new boolean[n];
        int[] queue = new int[n];
        for (int start = 0; start < n; start++) {
            if (kind[start] != WATER || seen[start]) continue;
            int head = 0, tail = 0;
            boolean edge = false;
            queue[tail++] = start;
            seen[start] = true;
            while (head < tail) {
                int k = queue[head++];
                int i = k % size, j = k / size;
                if (i == 0 || j == 0 || i == size - 1 || j == size - 1) edge = true;
                int[] nb = {i > 0 ? k - 1 : -1, i < size - 1 ? k + 1 : -1,
                        j > 0 ? k - size : -1, j < size - 1 ? k + size : -1};
                for (int q : nb) {
                    if (q >= 0 && kind[q] == WATER && !seen[q]) {
                        seen[q] = true;
                        queue[tail++] = q;
                    }
                }
            }
            // The same border rule applies as for islets, and exactly MIN_SEA columns is kept.
            // Columns turned to OTHER later count as land in ignoreIslets.
            if (!edge && tail < MIN_SEA) {
                for (int t = 0; t < tail; t++) kind[queue[t]] = OTHER;
            }
        }
    }

    public static final int MIN_LAND = 40;
    public static final int MIN_SEA = 600;

    public static boolean isShoreLand(byte kind) {
        return kind == BEACH || kind == GLOSSY;
    }

    /**
     * Both directions are tried over one pair, so a sweep can also push a value back into the
     * neighbour it already passed.
     */
    private void relax(int k, int ni, int nj, float step) {
        if (ni < 0 || nj < 0 || ni >= size || nj >= size) return;
        int nk = nj * size + ni;
        tryInto(k, nk, step);
        tryInto(nk, k, step);
    }

    // Shore land takes a field value only when its top matches the level of the water that set
    // it, and only up to MAX_REACH + 1 steps out.
    private void tryInto(int to, int from, float step) {
        if (!isShoreLand(kind[to]) || dist[from] >= 90f) return;
        float nd = dist[from] + step;
        // Rejects nd above 6.5, which stops the field at 6 whole steps.
        if (nd >= dist[to] || nd > MAX_REACH + 1f) return;
        // Land at a different height from the source water never takes its field, which also
        // blocks spread beyond it.
        if (top[to] != level[from]) return;
        dist[to] = nd;
        level[to] = level[from];
    }

    /** Signed value at a block centre: negative over water, the distance (capped at FAR) over
     *  shore land within reach, FAR everywhere else. */
    private float columnValue(int i, int j) {
        if (i < 0 || j < 0 || i >= size || j >= size) return FAR;
        int k = j * size + i;
        // Water at -0.5 and the first land at 1 - 0.5 = 0.5 average to 0 halfway between their
        // centres, on the shared block edge.
        if (kind[k] == WATER) return -0.5f;
        if (isShoreLand(kind[k]) && dist[k] < 90f) {
            return Math.min(FAR, dist[k] - 0.5f);
        }
        return FAR;
    }

    /**
     * Distance from the waterline at a world position, bilinearly interpolated between
     * block-centre samples.
     */
    public float distanceAt(double worldX, double worldZ) {
        // The 0.5 shift puts whole fx on block centres. worldX = originX + 3.5 gives i = 3, u = 0,
        // sampling column 3 alone.
        double fx = worldX - originX - 0.5, fz = worldZ - originZ - 0.5;
        int i = (int) Math.floor(fx), j = (int) Math.floor(fz);
        float u = (float) (fx - i), v = (float) (fz - j);
        float a = columnValue(i, j), b = columnValue(i + 1, j);
        float c = columnValue(i, j + 1), d = columnValue(i + 1, j + 1);
        return a + (b - a) * u + ((c + (d - c) * u) - (a + (b - a) * u)) * v;
    }

    /**
     * Distance in steps from the water at a world position, 1 right next to the water.
     * 99 outside the map or where the column has no field.
     */
    public int stepAt(double worldX, double worldZ) {
        int i = (int) Math.floor(worldX) - originX;
        int j = (int) Math.floor(worldZ) - originZ;
        if (i < 0 || j < 0 || i >= size || j >= size) return 99;
        int k = j * size + i;
        if (!isShoreLand(kind[k]) || dist[k] >= 90f) return 99;
        // dist holds a whole number of steps here, so rounding only converts the type.
        return Math.round(dist[k]);
    }
}
