/* Stand-in host: not Minecraft's code. The climate at a place, read from the noise router. */
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private Climate() {}

    public record TargetPoint(double temperature, double humidity, double continentalness, double erosion,
                              double depth, double weirdness) {}

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        /** The climate at quart (4-block) coordinates. */
        public TargetPoint sample(int qx, int qy, int qz) {
            DensityFunction.SinglePointContext c = new DensityFunction.SinglePointContext(qx << 2, qy << 2, qz << 2);
            return new TargetPoint(temperature.m_207386_(c), humidity.m_207386_(c), continentalness.m_207386_(c),
                    erosion.m_207386_(c), depth.m_207386_(c), weirdness.m_207386_(c));
        }
    }
}
