package com.ralveza.rivergence.ripple.sim;

/**
 * Overlay colours for the shoreline: a darkness ramp by distance from the water, plus a wave
 * that runs up the shore and drains back, drawn as foam on its front and a light sheet behind it.
 * Per block statics from {@link #fillStatics} vary both.
 */
public final class ShoreShading {

    /** Stride of one fillStatics record. */
    public static final int STATICS = 6;

    private ShoreShading() {}

    /**
     * Per block statics: [0] step jitter, [1] patch value, [2] smooth wave phase offset,
     * [3] wave stretch per coarse cell, [4] and [5] hashes per eighth of a cell.
     */
    public static void fillStatics(int bx, int bz, double cellX, double cellZ, float[] out, int off) {
        out[off] = hash(bx, bz, 11);
        out[off + 1] = hash(bx, bz, 53);
        out[off + 2] = noise(bx * 0.11 + 101, bz * 0.11 + 53) * 0.85f + hash(bx, bz, 71) * 0.15f;
        // 5-block cells with noise-jittered borders
        int msx = Math.floorDiv(bx + (int) (noise(bx * 0.30, bz * 0.30 + 9) * 4), 5);
        int msz = Math.floorDiv(bz + (int) (noise(bx * 0.30 + 17, bz * 0.30) * 4), 5);
        // floorDiv keeps cells 5 wide across negative coordinates. The noise shift of 0 to 3
        // blocks makes their borders ragged. Blocks in one cell share slot 3 and so one wave
        // cycle.
        out[off + 3] = hash(msx, msz, 211);
        // Slots 4 and 5 are constant over each eighth of the cell coordinates.
        out[off + 4] = hash((int) Math.floor(cellX * 8.0), (int) Math.floor(cellZ * 8.0), 97);
        out[off + 5] = hash((int) Math.floor(cellX * 8.0), (int) Math.floor(cellZ * 8.0), 31);
    }

    /**
     * Overlay color at {@code step} steps from the water, packed as ARGB.
     */
    public static int color(int step, float d, float[] st, int off, float seconds, float brightness) {
        // per block jitter shifts the step by one, never below 2
        int jitteredStep = step;
        // Step 1 is never jittered, and jittered steps stay at 2 or above, so only the row next to
        // the water gets step-1 darkness. Step 5 can rise to 6, past the table, and then gets no
        // base darkness.
        if (jitteredStep > 1) {
            if (st[off] < 0.22f) jitteredStep--;
            else if (st[off] > 0.86f) jitteredStep++;
            if (jitteredStep < 2) jitteredStep = 2;
        }
        // base darkness by step
        float a = jitteredStep < STEP_ALPHA.length ? STEP_ALPHA[jitteredStep] : 0f;
        // rare patches at steps 3-4 stay nearly as dark as step 2
        if (jitteredStep >= 3 && jitteredStep <= 4 && st[off + 1] > 0.93f) {
            // 0.40 * 0.8 = 0.32, just above step 3's 0.29.
            a = STEP_ALPHA[2] * 0.8f;
        }
        // per cell darkness variation
        a *= 0.82f + 0.36f * st[off + 5];
        // Gets the unjittered step, so sheet and foam follow the real distance.
        int ph = wave(step, st, off, seconds);
        float rushing = ph == 2 ? 1f : 0f;
        // faint light sheet on part of the wetted area behind the front
        boolean sheet = ph == 1 && st[off + 4] > 0.45f;
        float r = 0.10f, g = 0.07f, bl = 0.04f;
        if (sheet) {
            float aa = 0.14f;
            // Source-over with straight colours. With a = 0.40, e = 0.14 + 0.40 * 0.86 = 0.484. e
            // is at least aa, so the divisions never hit zero.
            float e = aa + a * (1f - aa);
            r = (0.40f * brightness * aa + r * a * (1f - aa)) / e;
            g = (0.58f * brightness * aa + g * a * (1f - aa)) / e;
            bl = (0.68f * brightness * aa + bl * a * (1f - aa)) / e;
            a = e;
        }
        // foam on the front: dense while rushing in, sparse while draining back
        boolean foam = (ph == 2 && st[off + 4] < 0.82f) || (ph == 3 && st[off + 4] < 0.32f);
        if (foam) {
            float fa = rushing > 0f ? 0.95f : 0.7f;
            float e = fa + a * (1f - fa);
            r = (0.97f * brightness * fa + r * a * (1f - fa)) / e;
            g = (0.99f * brightness * fa + g * a * (1f - fa)) / e;
            bl = (1.00f * brightness * fa + bl * a * (1f - fa)) / e;
            a = e;
        }
        // Each channel clamps at 255, so brightness above 1 saturates instead of spilling into the
        // next byte.
        int ia = Math.min(255, (int) (a * 255f));
        return (ia << 24) | (Math.min(255, (int) (r * 255f)) << 16) | (Math.min(255, (int) (g * 255f)) << 8)
                | Math.min(255, (int) (bl * 255f));
    }

    // Glossy (basalt) ramps: base darkness and sheen strength per step.
    private static final float[] GLOSS_DARK = {0f, 0.26f, 0.17f, 0.10f, 0.05f, 0.02f};
    private static final float[] GLOSS_SHEEN = {0f, 1.00f, 0.75f, 0.50f, 0.30f, 0.15f};

    /** Glossy overlay color, packed as ARGB: a darkness ramp, a sheen on patches, a twinkling
     *  glint on sparse cells and the same wave foam as {@link #color}. */
    public static int colorGlossy(int step, float d, float[] st, int off, float seconds, float brightness) {
        // Clamped first, so far steps use the last ramp entry. Steps 0 and 1 skip the jitter.
        int jitteredStep = Math.min(step, GLOSS_DARK.length - 1);
        if (jitteredStep > 1) {
            if (st[off] < 0.22f) jitteredStep--;
            else if (st[off] > 0.86f) jitteredStep++;
            // keep the jittered step inside the ramp
            jitteredStep = Math.max(2, Math.min(jitteredStep, GLOSS_DARK.length - 1));
        }
        // per cell darkness variation
        float a = GLOSS_DARK[jitteredStep] * (0.85f + 0.30f * st[off + 5]);
        float sheen = GLOSS_SHEEN[jitteredStep];
        // static sheen on patches, and a glint that twinkles over time on sparse cells
        float patchSheen = st[off + 1] > 0.35f && st[off + 5] < 0.3f + 0.5f * st[off + 1] ? 0.30f * sheen : 0f;
        float flick = 0.5f + 0.5f * (float) Math.sin(seconds * 3.1f + st[off + 4] * 60f);
        float glint = st[off + 4] > 0.86f ? 0.80f * flick * sheen : 0f;
        // foam as on beaches
        int ph = wave(step, st, off, seconds);
        float rushing = ph == 2 ? 1f : 0f;
        boolean foam = (ph == 2 && st[off + 4] < 0.82f) || (ph == 3 && st[off + 4] < 0.32f);
        float r = 0.05f, g = 0.09f, bl = 0.14f;
        // Layers compose in this order, so foam covers glint and glint covers sheen. Zero layers
        // are skipped, which keeps e above zero whenever it is computed.
        float[] m = {patchSheen, glint, foam ? 0.7f + 0.25f * rushing : 0f};
        float[][] mc = {{0.62f, 0.80f, 0.92f}, {1.00f, 1.00f, 1.00f}, {0.97f, 0.99f, 1.00f}};
        for (int i = 0; i < 3; i++) {
            float ma = m[i];
            if (ma <= 0f) continue;
            float e = ma + a * (1f - ma);
            r = (mc[i][0] * brightness * ma + r * a * (1f - ma)) / e;
            g = (mc[i][1] * brightness * ma + g * a * (1f - ma)) / e;
            bl = (mc[i][2] * brightness * ma + bl * a * (1f - ma)) / e;
            a = e;
        }
        int ia = Math.min(255, (int) (a * 255f));
        return (ia << 24) | (Math.min(255, (int) (r * 255f)) << 16) | (Math.min(255, (int) (g * 255f)) << 8)
                | Math.min(255, (int) (bl * 255f));
    }

    private static final float[] STEP_ALPHA = {0f, 0.58f, 0.40f, 0.29f, 0.17f, 0.08f};

    /**
     * Wave phase at a step: 0 untouched, 1 behind the front, 2 the front while rushing in,
     * 3 the front while draining back. Each cycle draws a reach of 1 to 4 steps, or none in
     * about 18% of cycles; blocks sharing a stretch value share the cycle.
     */
    static int wave(int step, float[] st, int off, float seconds) {
        float v = st[off + 3];
        float u = 0.11f + 0.05f * v;
        // Speed runs from 0.11 to 0.16 cycles per second by stretch value. v * 7.3 offsets
        // stretches from each other. The per-block phase delays the front by up to 0.22 of a
        // cycle, so it arrives ragged.
        float cyc = seconds * u + v * 7.3f - st[off + 2] * 0.22f;
        int c = (int) Math.floor(cyc);
        float s = cyc - c;
        // Equal stretch values give the same id, and so the same reach, skip and rush draws for
        // cycle c.
        int cid = (int) (v * 65536f);
        float r = hash(cid, c, 5);
        // r in [0,1) keeps r * r * 3.6 below 3.6, so target is 1 to 4, with squaring favouring
        // short reaches. r = 0.9 gives 0.81 * 3.6 = 2.9, target 3.
        int target = 1 + (int) (r * r * 3.6f);
        if (hash(cid, c, 9) < 0.18f) target = 0;
        // rush takes 18-30% of the cycle, then drains back over the remainder
        float rush = 0.18f + 0.12f * hash(cid, c, 13);
        // ease out while rushing in, power curve while draining back
        float pos = s < rush ? 1f - (1f - s / rush) * (1f - s / rush) : (float) Math.pow(1f - (s - rush) / (1f - rush), 1.6f);
        // steps covered by the wave at this instant
        int flood = (int) Math.ceil(target * pos - 0.15f);
        // The -0.15 holds flood at 0 until target * pos passes 0.15. Target 3 at pos 0.4 gives
        // ceil(1.05) = 2. Only the outermost covered step is the front.
        if (flood <= 0 || step > flood) return 0;
        if (step == flood) return s < rush ? 2 : 3;
        return 1;
    }

    /** Deterministic noise into [0,1). */
    private static float hash(int x, int z, int salt) {
        // Java int overflow wraps, so the mix is deterministic for negative and large inputs too.
        int h = x * 374761393 + z * 668265263 + salt * 144665;
        h = (h ^ (h >>> 13)) * 1274126177;
        h = h ^ (h >>> 16);
        // 24 bits fit a float's mantissa exactly, so the result never rounds up to 1.0.
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

    /** Smooth 2D value noise in [0,1] (smoothstep of hashed lattice corners). */
    static float noise(double x, double z) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        float fx = (float) (x - ix), fz = (float) (z - iz);
        // Smoothstep flattens the blend at lattice points so the noise shows no creases there.
        // Corners lie in [0,1), so the result does too.
        fx = fx * fx * (3f - 2f * fx);
        fz = fz * fz * (3f - 2f * fz);
        float a = hash(ix, iz, 0), b = hash(ix + 1, iz, 0);
        float c = hash(ix, iz + 1, 0), d = hash(ix + 1, iz + 1, 0);
        return a + (b - a) * fx + ((c + (d - c) * fx) - (a + (b - a) * fx)) * fz;
    }
}
