/* Stand-in host: not Minecraft's code. The stand-in's own terrain, as a noise router: oceans on
 * large low ground, coasts, rolling land with hills and hollows, and narrow river valleys cut a
 * few blocks below sea level, all from the seed. */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class NoiseRouterData {
    private NoiseRouterData() {}

    /** The terrain of one seed. Heights are kept per thread for the last column asked. */
    public static final class Terrain {
        final NormalNoise continents, erosion, ridges, temperature, vegetation, hills, detail, jagged;
        private final ThreadLocal<double[]> last = ThreadLocal.withInitial(() -> new double[]{Double.NaN, 0, 0});

        Terrain(long seed) {
            XoroshiroRandomSource r = new XoroshiroRandomSource(seed);
            continents = NormalNoise.create(r, new NormalNoise.NoiseParameters(-11, 1, 0.6, 0.3));
            erosion = NormalNoise.create(r, new NormalNoise.NoiseParameters(-10, 1, 0.5));
            ridges = NormalNoise.create(r, new NormalNoise.NoiseParameters(-10, 1, 0.4));
            temperature = NormalNoise.create(r, new NormalNoise.NoiseParameters(-11, 1, 0.5));
            vegetation = NormalNoise.create(r, new NormalNoise.NoiseParameters(-10, 1, 0.5));
            hills = NormalNoise.create(r, new NormalNoise.NoiseParameters(-8, 1, 0.5, 0.25));
            detail = NormalNoise.create(r, new NormalNoise.NoiseParameters(-6, 1, 0.5));
            jagged = NormalNoise.create(r, new NormalNoise.NoiseParameters(-4, 1));
        }

        double continents(int x, int z) { return continents.getValue(x, 0, z) * 1.3 + 0.12; }
        double erosion(int x, int z) { return erosion.getValue(x, 0, z); }
        double ridges(int x, int z) { return ridges.getValue(x, 0, z); }

        /** The ground height of a column. */
        public double height(int x, int z) {
            double[] l = last.get();
            if (l[0] == x && l[1] == z) return l[2];
            double c = continents(x, z);
            double h;
            if (c < -0.25) {
                h = Math.max(30, 54 + (c + 0.25) * 60);
            } else if (c < -0.05) {
                h = 54 + (c + 0.25) * 50;
            } else {
                double e = (erosion(x, z) + 1) * 0.5;
                double hill = Math.max(0, hills.getValue(x, 0, z) + 0.1) * (1.0 - e) * 55;
                h = 64 + Math.min(1.0, (c + 0.05) * 2.5) * 14 + hill + detail.getValue(x, 0, z) * 3;
                // Rivers of the vanilla kind: narrow strips where the ridges noise crosses zero.
                double river = 1 - Math.min(1, Math.abs(ridges(x, z)) / 0.05);
                if (river > 0 && h > 57) h += (57 - h) * Math.min(1, river * 1.6);
            }
            l[0] = x; l[1] = z; l[2] = h;
            return h;
        }
    }

    private enum Kind { ZERO, TEMPERATURE, VEGETATION, CONTINENTS, EROSION, DEPTH, RIDGES, INITIAL, FINAL }

    /** One of the terrain's functions. */
    private record TerrainFunction(Terrain t, Kind kind) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext c) {
            int x = c.m_207115_(), y = c.m_207114_(), z = c.m_207113_();
            return switch (kind) {
                case ZERO -> 0;
                case TEMPERATURE -> t.temperature.getValue(x, 0, z);
                case VEGETATION -> t.vegetation.getValue(x, 0, z);
                case CONTINENTS -> t.continents(x, z);
                case EROSION -> t.erosion(x, z);
                case RIDGES -> t.ridges(x, z);
                case DEPTH -> (t.height(x, z) - y) / 128.0;
                case INITIAL -> Math.max(-2, Math.min(2, (t.height(x, z) - y) / 6.0));
                case FINAL -> Math.max(-2, Math.min(2, (t.height(x, z) - y) / 6.0 + t.jagged.getValue(x, y, z) * 0.12));
            };
        }

        @Override
        public void m_207362_(double[] out, ContextProvider p) { p.m_207207_(out, this); }

        @Override public DensityFunction m_207456_(Visitor v) { return v.m_214017_(this); }
        @Override public double m_207402_() { return -2; }
        @Override public double m_207401_() { return 2; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return KeyDispatchDataCodec.m_216238_(MapCodec.unit(this)); }
    }

    /**
     * In this stub the router comes from the seed alone, through hand-made functions. Minecraft
     * builds its overworld router from registered density functions and noises. Minecraft fills
     * the first four slots with aquifer and lava noise and the last three with ore-vein noise, but
     * here all seven get a constant zero.
     */
    public static NoiseRouter overworld(long seed) {
        Terrain t = new Terrain(seed);
        DensityFunction zero = new TerrainFunction(t, Kind.ZERO);
        return new NoiseRouter(zero, zero, zero, zero,
                new TerrainFunction(t, Kind.TEMPERATURE), new TerrainFunction(t, Kind.VEGETATION),
                new TerrainFunction(t, Kind.CONTINENTS), new TerrainFunction(t, Kind.EROSION),
                new TerrainFunction(t, Kind.DEPTH), new TerrainFunction(t, Kind.RIDGES),
                new TerrainFunction(t, Kind.INITIAL), new TerrainFunction(t, Kind.FINAL), zero, zero, zero);
    }
}
