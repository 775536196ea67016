package com.ralveza.rivergence.ripple.sim;

/**
 * Turns ripple heights into per-cell lit slopes and lit slopes into ARGB vertex colors.
 */
public final class RippleShading {

    // light direction (normalized)
    public static final float LX = 0.62f, LZ = 0.78f;

    private RippleShading() {
    }

    /**
     * Per-cell lit slope: the central-difference gradient projected on the light direction plus
     * a gradient-magnitude term, scaled by the fade mask. Dry cells get 0.
     */
    public static void slopes(float[] h, boolean[] wet, float[] fadeMask, float[] out) {
        int n = RippleField.N;
        // Differences are not halved, so e - w of 0.02 gives gx 0.1.
        final float scale = 5f;          // gradient scale
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                int id = j * n + i;
                if (!wet[id]) {
                    out[id] = 0;
                    continue;
                }
                float c = h[id];
                // dry or out-of-patch neighbors take the center value
                float e = (i + 1 < n && wet[id + 1]) ? h[id + 1] : c;
                float w = (i > 0 && wet[id - 1]) ? h[id - 1] : c;
                float s = (j + 1 < n && wet[id + n]) ? h[id + n] : c;
                float nn = (j > 0 && wet[id - n]) ? h[id - n] : c;
                float gx = (e - w) * scale, gz = (s - nn) * scale;
                // The magnitude term lifts every steep cell. A unit gradient straight against the
                // light gives -1 + 0.4 = -0.6.
                out[id] = (gx * LX + gz * LZ + 0.4f * (float) Math.sqrt(gx * gx + gz * gz)) * fadeMask[id];
            }
        }
    }

    /**
     * Slope to ARGB: positive slopes give light crests, negative slopes dark troughs, with the
     * color scaled by lift.
     */
    public static int color(float slope, float lift) {
        float a, r, g, b;
        if (slope > 0) {
            // Crest alpha tops out at 0.85, which is 216 of 255. Slope 0.2 gives about 0.50.
            a = 0.85f * (1f - (float) Math.exp(-slope * 4.5f));
            r = 0.96f;
            g = 0.99f;
            b = 1f;
        } else {
            // Trough alpha tops out at 0.6, which is 153 of 255.
            a = 0.6f * (1f - (float) Math.exp(slope * 3.2f));
            r = 0.03f;
            g = 0.1f;
            b = 0.2f;
        }
        // lift scales RGB only. Alpha depends on slope alone.
        r *= lift;
        g *= lift;
        b *= lift;
        int ia = Math.min(255, (int) (a * 255));
        int ir = (int) (r * 255), ig = (int) (g * 255), ib = (int) (b * 255);
        return ia << 24 | ir << 16 | ig << 8 | ib;
    }
}
