package com.ralveza.rivergence.ripple.sim;

import java.util.ArrayList;
import java.util.List;

/**
 * One local water field: a 96x96 heightfield covering a 9.6-block patch at 10cm resolution,
 * stepped with a damped wave-equation scheme.
 *
 * Dry cells (land inside the patch) are held at zero; the stencil treats dry neighbors as
 * mirrors of the center cell, so waves reflect at the shore.
 */
public final class RippleField {

    /**
     * 96 cells at 0.1 blocks make a 9.6-block patch, with the origin 4.8 blocks west and north of
     * the center.
     */
    public static final int N = 96;
    public static final float CELL = 0.1f;    // blocks per cell: 9.6-block patch
    /**
     * Wave speed is sqrt(0.36) = 0.6 cells, or 0.06 blocks, per tick.
     */
    private static final float C2 = 0.36f;    // wave speed squared
    private static final float BASE_DAMP = 0.012f;
    private static final int SPONGE = 12;      // absorbing border rows

    public final double originX, originZ;     // world coords of cell (0,0)
    public final double surfaceY;             // the layer this field lives on

    /** Current and previous heights; renderer interpolates between them. */
    public final float[] h = new float[N * N];
    public final float[] prev = new float[N * N];
    private final float[] v = new float[N * N];
    private final float[] lap = new float[N * N];
    private final float[] damp = new float[N * N];
    /** Per-cell render intensity (1 interior, fading to 0 at the border). */
    public final float[] fade = new float[N * N];
    public final boolean[] wet = new boolean[N * N];

    public int age;
    /** Consecutive quiet ticks; the field counts as dead after more than 8 of them. */
    public int quietTicks;
    public float energy;

    private final List<Droplet> droplets = new ArrayList<>();

    /** A live emitter: a decaying oscillation injected into the velocity field over several ticks. */
    private static final class Droplet {
        double x, z;
        float amp, sigma, period, tau;
        int t, duration;
    }

    public interface Terrain {
        /** True if world (x, z) is water at this column's surface. */
        boolean isWater(int wx, int wz, double surfaceY);
    }

    public RippleField(double centerX, double centerZ, double surfaceY) {
        this.originX = centerX - N * CELL * 0.5;
        this.originZ = centerZ - N * CELL * 0.5;
        this.surfaceY = surfaceY;
        for (int j = 0; j < N; j++) {
            for (int i = 0; i < N; i++) {
                int id = j * N + i;
                wet[id] = true;
                // sponge ramp: damping rises toward the edge
                int edge = Math.min(Math.min(i, N - 1 - i), Math.min(j, N - 1 - j));
                // Extra damping is ((12 - edge) / 12)^2 x 0.35. Edge 0 gives 0.362 in total, edge
                // 6 gives 0.0995, and edge 12 and beyond gives the base 0.012.
                float s = edge >= SPONGE ? 0f : (float) Math.pow((SPONGE - edge) / (double) SPONGE, 2) * 0.35f;
                damp[id] = BASE_DAMP + s;
                // Render fade reaches 1 at ten cells in. Edge 0 gives 0 and edge 5 gives 0.5.
                fade[id] = Math.min(1f, edge / (float) (SPONGE - 2));
            }
        }
    }

    public double worldX(int i) {
        return originX + i * CELL;
    }

    public double worldZ(int j) {
        return originZ + j * CELL;
    }

    public boolean isInterior(double x, double z, double marginBlocks) {
        double lx = x - originX, lz = z - originZ;
        double max = N * CELL;
        return lx > marginBlocks && lz > marginBlocks && lx < max - marginBlocks && lz < max - marginBlocks;
    }

    public void impulse(double x, double z, float amount, float radiusBlocks) {
        gaussian(v, x, z, amount, radiusBlocks);
    }

    /**
     * Queue a damped oscillation at a world point: it runs for durationTicks under an
     * e^(-t/tau) envelope. spreadBlocks = gaussian sigma in blocks.
     */
    public void droplet(double x, double z, float amp, float spreadBlocks, float periodTicks, float tauTicks, int durationTicks) {
        Droplet d = new Droplet();
        d.x = x;
        d.z = z;
        d.amp = amp;
        d.sigma = spreadBlocks;
        d.period = periodTicks;
        d.tau = tauTicks;
        d.duration = durationTicks;
        droplets.add(d);
        quietTicks = 0;
    }

    private void gaussian(float[] target, double x, double z, float amount, float radiusBlocks) {
        double fi = (x - originX) / CELL, fj = (z - originZ) / CELL;
        float r = radiusBlocks / CELL;
        int reach = (int) Math.ceil(r * 3);
        int ci = (int) Math.round(fi), cj = (int) Math.round(fj);
        float inv2 = 1f / (2f * r * r);
        // The bounds skip the outermost ring and clamp to the patch. A point outside the patch
        // adds nothing but still resets quietTicks. Example: radius 0.14 blocks is 1.4 cells,
        // giving reach 5 and an 11 x 11 window.
        for (int j = Math.max(1, cj - reach); j <= Math.min(N - 2, cj + reach); j++) {
            for (int i = Math.max(1, ci - reach); i <= Math.min(N - 2, ci + reach); i++) {
                int id = j * N + i;
                if (!wet[id]) {
                    continue;
                }
                double di = i - fi, dj = j - fj;
                target[id] += amount * (float) Math.exp(-(di * di + dj * dj) * inv2);
            }
        }
        quietTicks = 0;
    }

    /** One fixed tick. */
    public void step() {
        age++;
        // Copied before anything changes, so interpolate blends from last tick's heights.
        System.arraycopy(h, 0, prev, 0, h.length);

        // live emitters first, so envelopes evaluate at their true age
        for (int k = droplets.size() - 1; k >= 0; k--) {
            Droplet d = droplets.get(k);
            // At t = 0 the envelope is -1, so every emitter starts with a downward push.
            float envelope = (float) (-Math.cos(2 * Math.PI * d.t / d.period) * Math.exp(-d.t / d.tau));
            gaussian(v, d.x, d.z, d.amp * envelope, d.sigma);
            // Injection runs at t = 0..duration, so duration 46 means 47 ticks.
            if (++d.t > d.duration) {
                droplets.remove(k);
            }
        }

        float maxAbs = 0f;
        for (int j = 0; j < N; j++) {
            for (int i = 0; i < N; i++) {
                int id = j * N + i;
                if (!wet[id]) {
                    lap[id] = 0;
                    continue;
                }
                float center = h[id];
                // 9-point isotropic Laplacian; dry and out-of-patch neighbors take the center value.
                float e = at(i + 1, j, center), w = at(i - 1, j, center);
                float s = at(i, j + 1, center), nn = at(i, j - 1, center);
                float se = at(i + 1, j + 1, center), sw = at(i - 1, j + 1, center);
                float ne = at(i + 1, j - 1, center), nw = at(i - 1, j - 1, center);
                // The whole Laplacian is built from the old heights before any height changes, so
                // the order of cells does not matter. Mirrored dry neighbors contribute nothing,
                // which reflects waves at the shore.
                lap[id] = (4f * (e + w + s + nn) + (se + sw + ne + nw) - 20f * center) / 6f;
            }
        }
        for (int id = 0; id < N * N; id++) {
            if (!wet[id]) {
                h[id] = 0f;
                v[id] = 0f;
                continue;
            }
            // Velocity is updated first, and the new velocity moves the height in the same tick.
            float nv = v[id] + C2 * lap[id];
            nv *= (1f - damp[id]);
            v[id] = nv;
            float nh = h[id] + nv;
            h[id] = nh;
            float a = Math.abs(nh);
            if (a > maxAbs) {
                maxAbs = a;
            }
        }
        energy = maxAbs;
        // A tick counts as quiet only when no cell exceeds 0.0025 and no emitter is queued.
        if (maxAbs < 0.0025f && droplets.isEmpty()) {
            quietTicks++;
        } else {
            quietTicks = 0;
        }
    }

    /** Dry or out-of-patch neighbors return the mirror value. */
    private float at(int i, int j, float mirror) {
        return i < 0 || j < 0 || i >= N || j >= N ? mirror : (wet[j * N + i] ? h[j * N + i] : mirror);
    }

    public boolean isDead() {
        return quietTicks > 8 && droplets.isEmpty();
    }

    /** Write interpolated heights for rendering (partial tick blend). */
    public void interpolate(float partial, float[] out) {
        // out must be no longer than N * N.
        for (int k = 0; k < out.length; k++) {
            out[k] = prev[k] + (h[k] - prev[k]) * partial;
        }
    }

    /** Re-probe terrain into the wet mask. Called when a field is created and periodically. */
    public void refreshWet(Terrain terrain) {
        int bx0 = (int) Math.floor(originX);
        int bz0 = (int) Math.floor(originZ);
        int n = N;
        // one query per block square, mapped onto cells — avoids 9216 block gets per field
        int spanX = (int) Math.floor(originX + n * CELL) - bx0 + 1;
        int spanZ = (int) Math.floor(originZ + n * CELL) - bz0 + 1;
        boolean[] sample = new boolean[spanX * spanZ];
        for (int bz = 0; bz < spanZ; bz++) {
            for (int bx = 0; bx < spanX; bx++) {
                sample[bz * spanX + bx] = terrain.isWater(bx0 + bx, bz0 + bz, surfaceY);
            }
        }
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // Cell 95 lies at origin + 9.5 blocks, which is inside the sampled span.
                int bx = (int) Math.floor(worldX(i)) - bx0;
                int bz = (int) Math.floor(worldZ(j)) - bz0;
                wet[j * n + i] = sample[bz * spanX + bx];
            }
        }
    }
}
