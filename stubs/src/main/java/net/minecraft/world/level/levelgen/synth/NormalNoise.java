/* Stand-in host: not Minecraft's code. Smooth gradient noise in octaves, seeded from a random source. */
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

/**
 * The game's NormalNoise adds two independently seeded Perlin noises, the second sampled at a
 * slightly scaled input. This stub samples one set of octaves and scales the sum by its own
 * normalisation.
 */
public class NormalNoise {
    /** The first octave's scale (as a power of two) and each octave's weight. */
    public record NoiseParameters(int firstOctave, double... amplitudes) {}

    private final Octave[] octaves;
    private final double[] amps;
    private final double firstFreq;
    private final double norm;

    private NormalNoise(RandomSource r, NoiseParameters p) {
        octaves = new Octave[p.amplitudes().length];
        amps = p.amplitudes();
        double sum = 0;
        for (int i = 0; i < octaves.length; i++) {
            octaves[i] = new Octave(r);
            sum += Math.abs(amps[i]) / (1 << i);
        }
        firstFreq = Math.pow(2, p.firstOctave());
        norm = sum == 0 ? 1 : 1 / sum;
    }

    public static NormalNoise create(RandomSource r, NoiseParameters p) { return new NormalNoise(r, p); }

    /** A value in about -1..1. */
    public double getValue(double x, double y, double z) {
        double v = 0, f = firstFreq, w = 1;
        for (int i = 0; i < octaves.length; i++) {
            if (amps[i] != 0) v += amps[i] * w * octaves[i].at(x * f, y * f, z * f);
            f *= 2;
            w *= 0.5;
        }
        return v * norm * 1.6;
    }

    /** One octave: gradient noise on a permuted lattice with a random offset. */
    private static final class Octave {
        private final int[] perm = new int[512];
        private final double ox, oy, oz;

        Octave(RandomSource r) {
            ox = r.m_188500_() * 256;
            oy = r.m_188500_() * 256;
            oz = r.m_188500_() * 256;
            int[] p = new int[256];
            for (int i = 0; i < 256; i++) p[i] = i;
            for (int i = 255; i > 0; i--) {
                int j = r.m_188503_(i + 1);
                int t = p[i]; p[i] = p[j]; p[j] = t;
            }
            for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
        }

        private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }

        private static double grad(int h, double x, double y, double z) {
            switch (h & 15) {
                case 0: return x + y; case 1: return -x + y; case 2: return x - y; case 3: return -x - y;
                case 4: return x + z; case 5: return -x + z; case 6: return x - z; case 7: return -x - z;
                case 8: return y + z; case 9: return -y + z; case 10: return y - z; case 11: return -y - z;
                case 12: return x + y; case 13: return -y + z; case 14: return -x + y; default: return -y - z;
            }
        }

        double at(double x, double y, double z) {
            x += ox; y += oy; z += oz;
            int X = (int) Math.floor(x), Y = (int) Math.floor(y), Z = (int) Math.floor(z);
            x -= X; y -= Y; z -= Z;
            X &= 255; Y &= 255; Z &= 255;
            double u = fade(x), v = fade(y), w = fade(z);
            int a = perm[X] + Y, aa = perm[a] + Z, ab = perm[a + 1] + Z;
            int b = perm[X + 1] + Y, ba = perm[b] + Z, bb = perm[b + 1] + Z;
            double x1 = lerp(u, grad(perm[aa], x, y, z), grad(perm[ba], x - 1, y, z));
            double x2 = lerp(u, grad(perm[ab], x, y - 1, z), grad(perm[bb], x - 1, y - 1, z));
            double x3 = lerp(u, grad(perm[aa + 1], x, y, z - 1), grad(perm[ba + 1], x - 1, y, z - 1));
            double x4 = lerp(u, grad(perm[ab + 1], x, y - 1, z - 1), grad(perm[bb + 1], x - 1, y - 1, z - 1));
            return lerp(w, lerp(v, x1, x2), lerp(v, x3, x4));
        }

        private static double lerp(double t, double a, double b) { return a + t * (b - a); }
    }
}
