/* Stand-in host: not Minecraft's code. The seeded state of a world's generation: its noise router
 * and its climate sampler. */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public class RandomState {
    private final NoiseRouter f_224548_;
    private final Climate.Sampler sampler;

    /**
     * This stub ignores settings and noises, while Minecraft builds the router and sampler from
     * them.
     */
    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.f_224548_ = NoiseRouterData.overworld(seed);
        this.sampler = new Climate.Sampler(f_224548_.f_209384_(), f_224548_.f_224392_(), f_224548_.f_209386_(),
                f_224548_.f_209387_(), f_224548_.f_209388_(), f_224548_.f_209389_());
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    public NoiseRouter m_224578_() { return f_224548_; }
    public NoiseRouter router() { return m_224578_(); }
    public Climate.Sampler m_224579_() { return sampler; }
}
